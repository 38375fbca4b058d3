/*
 * Collapses a field read or subtuple applied to a subtuple into one operation on the inner
 * subtuple's source, by adding the two constant offsets. For example, get-field(subtuple(t, 2), 3)
 * becomes get-field(t, 5).
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.IntegerToken;

public class RuleEliminateSubtuple extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FIRSTORDER)
			return fail(0);
		FirstOrderExpression outerFe = (FirstOrderExpression) expression;
		if(outerFe.getOperator() != CompilerConstants.GET_FIELD_VALUE
			&& outerFe.getOperator() != CompilerConstants.SUBTUPLE)
			return fail(1);
		Expression innerCandidate = (Expression) outerFe.getArguments().get(0);
		if(innerCandidate.getExpressionKind()==Expression.FIRSTORDER)
		{
			FirstOrderExpression innerFe = (FirstOrderExpression) innerCandidate;
			if(innerFe.getOperator() == CompilerConstants.SUBTUPLE)
			{
				// Both second arguments are taken to be constant integers; the sum uses long
				// arithmetic.
				long sum =
					((IntegerToken)((ConstantExpression)outerFe.getArguments().get(1)).getValue()).longValue()
					+ ((IntegerToken)((ConstantExpression)innerFe.getArguments().get(1)).getValue()).longValue();
				// The outer node's argument list is changed in place, so the outer operator, field
				// read or subtuple, is kept and only its source and offset change.
				outerFe.getArguments().set(1, new ConstantExpression(outerFe.getContext(), outerFe.getContext().getTokenFactory().createInteger(sum)));
				outerFe.getArguments().set(0, innerFe.getArguments().get(0));
				return pass(0, outerFe);
			}
		}
		return fail(2);
	}
}
