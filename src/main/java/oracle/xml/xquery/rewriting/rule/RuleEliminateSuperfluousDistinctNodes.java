/*
 * Drops a distinct-nodes operation, sorted or unsorted, when duplicates cannot occur or do not
 * matter.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateSuperfluousDistinctNodes extends AbstractTopDownRule
{
	public RuleEliminateSuperfluousDistinctNodes()
	{
	}

	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression foe = (FirstOrderExpression) expression;
		if(foe.getOperator() == CompilerConstants.DISTINCT_SORTED
			|| foe.getOperator() == CompilerConstants.DISTINCT_UNSORTED)
		{
			Expression arg = (Expression) foe.getArguments().get(0);
			// The wrapper goes when the argument cannot return duplicate nodes, or when this node
			// carries the ignoresDuplicates annotation; that check compares by reference, so only
			// the Boolean.TRUE instance counts.
			if(!arg.returnsDuplicateNodes(data.getTypeChecker())
				|| expression.getAnnotation("ignoresDuplicates") == Boolean.TRUE)
				return pass(0, arg);
		}
		return fail(1);
	}
}
