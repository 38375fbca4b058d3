/*
 * Drops an fn:data call and returns its first argument whenever the type checker proves that
 * argument is atomic-only.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

/**
 * Eliminates fn:data() when the argument is an ANYATOMICTYPE*.
 */
public class RuleEliminateAtomization extends AbstractTopDownRule {

	public Expression rewritePre(OptimizerData data, Expression expr) {

		if (expr.getExpressionKind() != Expression.FIRSTORDER)
			return fail(0);

		FirstOrderExpression outer = (FirstOrderExpression) expr;

		if (outer.getOperator() != CompilerConstants.DATA)
			return fail(1);

		Expression arg = (Expression) outer.getArguments().get(0);
		
		XQueryType at = data.getTypeChecker().returnType(arg);
		// An atomic-only sequence is already atomized, so fn:data over it returns its input. Types
		// that may contain nodes, such as element()*, fail here and keep the call.
		if (!at.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR))
			return fail(2);

		return pass(0, arg);
	}
}
