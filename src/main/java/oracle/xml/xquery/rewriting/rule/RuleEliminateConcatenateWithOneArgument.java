/*
 * Replaces a CONCATENATE call that has a single argument with that argument, in both the pre and
 * the post pass. Any other operator or arity fails.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractHybridRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateConcatenateWithOneArgument extends AbstractHybridRule {

	public Expression rewritePre(OptimizerData data, Expression expr) {
		char kind = expr.getExpressionKind();
		if (kind != Expression.FIRSTORDER)
			return fail(0);
		
		FirstOrderExpression fo = (FirstOrderExpression)expr;
		if (fo.getOperator() == CompilerConstants.CONCATENATE) {
			if (fo.getArguments().size() == 1)
				return pass(0, (Expression)fo.getArguments().get(0));
		}
		
		return fail(1);
	}

	/**
	 * rewritePre never reads its data argument, so passing null is enough here.
	 */
	public Expression rewritePost(OptimizerData data, Expression expr) {

		//same effect as pre cos sub-expressions're already rewritten
		return rewritePre(null, expr);
	}

}
