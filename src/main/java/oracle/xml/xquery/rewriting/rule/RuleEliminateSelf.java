/*
 * Replaces an application of the SELF operator with its first argument, dropping the wrapper.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateSelf extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression foe = (FirstOrderExpression) expression;
		// Any other first-order operator fails with code 1; non-first-order expressions fail with
		// code 0.
		if(foe.getOperator() == CompilerConstants.SELF)
			return pass(0, (Expression) foe.getArguments().get(0));
		return fail(1);
	}
}
