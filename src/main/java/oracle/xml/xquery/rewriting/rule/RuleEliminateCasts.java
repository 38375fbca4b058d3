package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CastExpression;
import oracle.xml.xquery.compiler.CastableExpression;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * Removes casts made redundant by the static type of their operand.
 */
public class RuleEliminateCasts extends AbstractTopDownRule {

	/**
	 * Only cast expressions are rewritten here; removeCastable is never reached from this switch.
	 */
	public Expression rewritePre(OptimizerData data, Expression expr) {
		char kind = expr.getExpressionKind();
		switch (kind) {			
		case Expression.CAST:
			return removeCast(data, (CastExpression)expr);
		default:
			return fail(0);
		}
	}
	
	private Expression removeCast(OptimizerData data, CastExpression expr) {
		Expression arg = expr.getItem();
		XQueryType t   = data.getTypeChecker().returnType(arg); 
		
		// An empty operand cast to a type whose quantifier is 2 is returned as is, dropping the
		// cast.
		if (CompilerTools.isEmptyExpr(arg) &&
			expr.getCastType().quantifier() == XQueryType.QUANT_QUES)
			return pass(0, arg);
		
		XQueryType ct = expr.getCastType();
			
		// When the operand's prime type equals the target's and its quantifier is the target's or
		// exactly one, the cast changes nothing and the operand replaces it.
		if (t.primeType().equals(ct.primeType()) &&
			(t.quantifier() == ct.quantifier() || t.quantifier() == XQueryType.QUANT_ONE))
			return pass(1, arg);

		return fail(1);
	}
	
	private Expression removeCastable(OptimizerData data, CastableExpression expr) {
		Expression arg = expr.getItem();
		Context ctx    = expr.getContext();
		XQueryType t   = data.getTypeChecker().returnType(arg);
		XQueryType ct  = expr.getCastType();
		
		// Empty input yields a constant: true exactly when the target type's quantifier is 2,
		// false otherwise.
		if (CompilerTools.isEmptyExpr(arg))
			if (ct.quantifier() == XQueryType.QUANT_QUES)
				return pass(2, constantExpression(ctx, true));
			else
				return pass(2, constantExpression(ctx, false));
		else {
			// Statically non-castable operands fold to false; anything else is left for run time.
			if (	
				   	!t.isCastableTo(ct, true)
				) 
			    return pass(4, constantExpression(ctx, false));
		}
		
		//otherwise castability is only known at run time
		
		return fail(2);
	}
	
	private ConstantExpression constantExpression(Context ctx, boolean val) {
		return new ConstantExpression(
				ctx, 
				ctx.getTokenFactory().createBoolean(val));
	}
}
