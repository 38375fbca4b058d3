/*
 * Bottom-up rule that removes sorting which cannot change the result, both document-order sorts
 * and sort expressions marked as order-insensitive.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.SortExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleEliminateSuperfluousSorts extends AbstractBottomUpRule
{
	public Expression rewritePost(OptimizerData data, Expression expression)
	{
		switch(expression.getExpressionKind())
		{
		case Expression.FIRSTORDER:
		{
			FirstOrderExpression foe = (FirstOrderExpression) expression;
			if(foe.getOperator() == CompilerConstants.SORT_DOCORDER)
			{
				Expression arg = (Expression) foe.getArguments().get(0);
				// A document-order sort is dropped when its input is already in document order,
				// when this node is annotated ignoresOrder, or when its static type is a sequence
				// of atomic values, where document order does not apply.
				if(arg.returnsNodesInDocumentOrder(data.getTypeChecker())
					|| expression.getAnnotation("ignoresOrder") == Boolean.TRUE
					|| data.getTypeChecker().returnType(expression).isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR))
					return pass(0, arg);
			}
			break;
		}
		// A sort expression annotated ignoresOrder is replaced by the input sequence of its
		// variable, reported with pass code 1.
		case Expression.SORT:
			if(expression.getAnnotation("ignoresOrder") == Boolean.TRUE)
			{
				SortExpression sx = (SortExpression) expression;
				return pass(1, sx.getVariable().getSequence());
			}
			break;
		}
		return fail(0);
	}
	
}
