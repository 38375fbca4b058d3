/*
 * Folds a squish-empty-element wrapper into the node constructor it directly wraps, by setting the
 * constructor's squish flag and returning the constructor in place of the wrapper.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.NodeConstructor;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateSquish extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression foe = (FirstOrderExpression) expression;
		if(foe.getOperator() == CompilerConstants.SQUISH_EMPTY_ELEMENT)
		{
			Expression arg = (Expression) foe.getArguments().get(0);
			// Only a node constructor as the direct argument can take the flag; any other argument
			// leaves the wrapper and fails.
			if(arg.getExpressionKind()==Expression.NODECONSTR)
			{
				NodeConstructor nc = (NodeConstructor) arg;
				// The constructor is changed in place before it is returned.
				nc.setSquish(true);
				return pass(0, arg);
			}
		}
		return fail(1);
	}
}
