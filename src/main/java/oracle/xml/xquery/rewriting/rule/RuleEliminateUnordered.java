/*
 * Strips the UNORDERED operator, replacing it with its first argument, both on the way down and on
 * the way up the expression tree.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractHybridRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateUnordered extends AbstractHybridRule
{
	public RuleEliminateUnordered()
	{
	}

	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression foe = (FirstOrderExpression) expression;
		if(foe.getOperator() == CompilerConstants.UNORDERED)
			return pass(0, (Expression) foe.getArguments().get(0));
		return fail(1);
	}
	
	public Expression rewritePost(OptimizerData data, Expression expression)
	{
		// The null data is harmless because rewritePre never reads it.
		return rewritePre(null, expression);
	}
}
