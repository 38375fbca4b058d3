package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * This rule eliminates the flwgdor with empty return expression.
 * <ul>
 * <li>for $x in expr1 [where expr2] return empty() -> empty</li>
 * <li>for $x in () [where expr2] return expr3 -> empty</li>
 * <li>for $x in expr1 where false() return expr3 -> empty</li>
 * </ul>
 */
public class RuleEliminateFLWGDORWithEmptyReturn extends AbstractTopDownRule
{
	public Expression rewritePre(OptimizerData data, Expression expr)
	{
		if (expr.getExpressionKind() != Expression.FLWGDOR)
			return fail (0);

		GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
		boolean rewritten = false;
		
		// check for clauses with empty expressions
		// start with the last clause:
		for (int i = flwgdor.getClauses().size() - 1; i >= 0; i--) {
			GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause) flwgdor.getClauses().get(i);
			
			if ((clause.getKind() == GeneralFLWGDORExpression.Clause.FOR_CLAUSE) &&
				(CompilerTools.isEmptyExpr(((GeneralFLWGDORExpression.ForClause) clause).getForVariable().getSequence()))) {
				rewritten = true;
				break;
			}
			else if (clause.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE &&
					 CompilerTools.isFalse(((GeneralFLWGDORExpression.WhereClause) clause).getExpression())) {
				rewritten = true;
				break;
			}
		}
		
		// check for an empty return
		if (CompilerTools.isEmptyExpr (flwgdor.getReturn ()))
			rewritten = true;
		
		if (rewritten) {
			Expression newExpr = FirstOrderExpression.createNewFunctionCall (expr.getContext (), 
					                                                         CompilerConstants.CONCATENATE, 
					                                                         new ArrayList ());
			newExpr.setSourceLocation(expr.getSourceLocation());
			return pass (0, newExpr);
		}
		    
		return fail (1);
	}

}
