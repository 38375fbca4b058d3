/*
 * Drops a type promotion whose operand can never hold a value of the type that gets promoted,
 * keeping only the operand expression.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.PromoteTypeExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleEliminatePromoteType extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.PROMOTE)
			return fail(0);
		PromoteTypeExpression pte = (PromoteTypeExpression) expression;
		XQueryType destinationType = pte.getTargetType();
		Expression sourceEx = pte.getChild();
		XQueryType sourceType = data.getTypeChecker().returnType(sourceEx);
		// The promotion source type is the type that would be promoted to the target; a target
		// with no such type raises an exception rather than failing the rule.
		XQueryType actualTargetType = CompilerTools.getPromotionSourceType(destinationType);
		if(actualTargetType == null)
			throw new IllegalArgumentException("" + destinationType);
		// Any overlap between the operand's prime type and that source type means promotion could
		// apply, so the node stays.
		if(sourceType.primeType().intersects(actualTargetType))
			return fail(1);
		return pass(0, sourceEx);
	}
}
