/*
 * Replaces every treat expression with its operand; no type test is made here before the check is
 * removed.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.TreatExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateTreat extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.TREAT)
			return fail(0);
		TreatExpression te = (TreatExpression) expression;
		return pass(0, te.getItem());
	}
}
