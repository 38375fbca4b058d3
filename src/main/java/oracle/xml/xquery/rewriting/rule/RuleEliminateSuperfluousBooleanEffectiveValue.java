/*
 * Removes an effective-boolean-value operation when its argument is already statically typed as
 * boolean.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleEliminateSuperfluousBooleanEffectiveValue extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression foe = (FirstOrderExpression) expression;
		// The argument's static return type must be a subtype of boolean; any wider type, such as
		// a node sequence, keeps the wrapper.
		if(foe.getOperator() == CompilerConstants.BOOLEFFVALUE
			&& data.getTypeChecker().returnType((Expression) foe.getArguments().get(0)).isSubtypeOf(XQueryType.BOOLEAN))
			return pass(0, (Expression) foe.getArguments().get(0));
		return fail(1);
	}
}
