/*
 * Removes a map expression whose function only rebuilds each tuple of its variable unchanged,
 * replacing the map with the variable's input sequence. For example, a map whose function is
 * construct-tuple(get-field(v, 0), get-field(v, 1)) over v yields v's sequence as it is.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.MapExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.tokens.IntegerToken;

public class RuleEliminateMapAndTupleConstructorIfPossible extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.MAP)
			return fail(0);
		MapExpression mapExpression = (MapExpression) expression;
		final ForLetVariable var = mapExpression.getVariable();
		if(!isRemovableTupleConstructor(mapExpression.getFunction(), var))
			return fail(1);
		return pass(0, var.getSequence());
	}
	
	private boolean isRemovableTupleConstructor(Expression function, ForLetVariable var)
	{
		if(function.getExpressionKind()!=Expression.FIRSTORDER)
			return false;
		FirstOrderExpression foe = (FirstOrderExpression) function;
		if(foe.getOperator()!=CompilerConstants.CONSTRUCT_TUPLE)
			return false;
		// Each argument must read field i of the map variable, with i counting up from 0 in
		// argument order; with zero arguments the loop does not run and the check passes.
		int i = 0;
		for(Expression arg : (List<Expression>) foe.getArguments())
		{
			if(arg.getExpressionKind()!=Expression.FIRSTORDER)
				return false;
			foe = (FirstOrderExpression) arg;
			if(foe.getOperator()!=CompilerConstants.GET_FIELD_VALUE)
				return false;
			List<Expression> subargs = foe.getArguments();
			if(!var.equals(subargs.get(0)))
				return false;
			Expression index = subargs.get(1);
			// The index must be a constant integer equal to the argument's position, so
			// get-field(v, 1) as the first argument fails.
			if((index.getExpressionKind()!=Expression.CONSTANT)
					|| ((IntegerToken)((ConstantExpression)index).getValue()).longValue()!=i++)
				return false;
		}
		return true;
	}
}
