package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.BaseContextOperators;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public final class RuleEliminateArgumentOfExistsEmpty extends AbstractTopDownRule {

	public Expression rewritePre(OptimizerData data, Expression expr) throws XQueryException {

		if (expr.getExpressionKind() != Expression.FIRSTORDER)
			return fail(0);

		FirstOrderExpression outer = (FirstOrderExpression) expr;
		if (!isEmptySeqClassDiscriminating(outer.getOperator()))
			return fail(1);

		Expression innerExpr = (Expression) outer.getArguments().get(0);
		
		if (innerExpr.getExpressionKind() != Expression.FIRSTORDER)
			return fail(2);
		
		FirstOrderExpression inner = (FirstOrderExpression) innerExpr;
		List args = inner.getArguments();
		if (args.size() != 1)
			return fail(3);

		if (!isEmptySeqClassPreserving(inner.getOperator()))
			return fail(4);

		outer.setArguments(args);
		return pass(0, outer);
	}

	/**
	 * 
	 * Yes only <code>fn:empty()</code> and <code>fn:exists()</code> discriminates
	 * x = empty() or x = ()
	 * 
	 * @param op
	 */
	private boolean isEmptySeqClassDiscriminating(Operator op) {
		return op == BaseContextOperators.EMPTY || op == BaseContextOperators.EXISTS;
	}

	/**
	 * The 1st clause is for non-cardinality prserving -- if cardinality-preserving
	 * (e.g. fn:reverse) clearly don't care. Need to drop interior-expressions but
	 * if cardinality-preserving then cardinality match anyways
	 * 
	 * The 2nd clause is for non-empty-sequence generating. e.g. if we are looking
	 * for empty sequences and the exists wraps an interior that generates
	 * only empty sequences, we don't want to alter the plan. 
	 * 
	 * @param op
	 */
	private boolean isEmptySeqClassPreserving(Operator op) {
		List ido = op.getIdentityOnEmptySeqArgs();
		List neso = op.getNonEmptySeqPreservingArgs();
		return ido != null && neso != null && ido.contains(new Integer(1)) && neso.contains(new Integer(1));
	}
}
