/*
 * Removes a type-match check when the operand's static type guarantees it, returning the operand
 * in its place.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.TypeMatchExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;

public class RuleEliminateTypeMatch extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.TYPEMATCH)
			return fail(0);
		Expression child = ((TypeMatchExpression) expression).getChild();
		XQueryType actualType = data.getTypeChecker().returnType(child);
		XQueryType expectedType = ((TypeMatchExpression) expression).getExpectedType();
		// The operand's prime type must be a subtype of the expected prime type; only then are the
		// quantifiers compared.
		if(!actualType.primeType().isSubtypeOf(expectedType.primeType()))
			return fail(0);
		int expectedQuantifier = expectedType.quantifier();
		int actualQuantifier = actualType.quantifier();
		if(alwaysSatisfies(actualQuantifier, expectedQuantifier))
			return pass(0, child);
		else
			return fail(0);
	}
	
	private boolean alwaysSatisfies(int actual, int expected)
	{
		// For example, an actual quantifier of exactly one passes any expected one, and an
		// expected star accepts any actual one, while an actual star against an expected one
		// fails.
		return actual == expected || actual == XQueryType.QUANT_ONE || expected == XQueryType.QUANT_STAR;
	}
}
