/*
 * Serves plan inspection as a top-down rewrite rule. When plan generation is requested, it stores
 * an XML plan of the whole query once in OptimizerData. It also replaces each get-plan or
 * get-raw-plan call with a string constant holding the XML or the toString text of that call's
 * first argument.
 */
package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.ConstantExpression;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.tools.ExpressionTreeToPlanViewerXMLTranslator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

public class RuleDumpPlan extends AbstractTopDownRule {
	
	public Expression rewritePre(OptimizerData data, Expression expr) {
		Expression newExpr = null;

		// record the plan of the whole expression once, when requested
		if (data.getOptions().getGeneratePlan() &&
			data.getPlanDump() == null &&
			expr == data.getExpression()) {
			// The dump happens only on the top-level expression and only while none is stored, so
			// it is taken once per optimization.
			data.setPlanDump(getPlanAsXML(expr));					//generate plan XML
			// Setting newExpr to the same expression makes the rule pass without changing the
			// tree.
			newExpr = expr;
		}
		
		if (expr.getExpressionKind() == Expression.FIRSTORDER) {
			FirstOrderExpression fo = (FirstOrderExpression)expr;
			Operator op = fo.getOperator();
			// When the root itself is a plan call, this replacement overrides the unchanged root
			// set above.
			if (op == CompilerConstants.GET_RAW_PLAN) 
				newExpr = generateStringExpression(fo, getPlanAsText((Expression) fo.getArguments().get(0)));
			else if (op == CompilerConstants.GET_PLAN)
				newExpr = generateStringExpression(fo, getPlanAsXML((Expression) fo.getArguments().get(0)));
		}
		return (newExpr != null) ? pass(0, newExpr) : fail(0);
	}
	
	private String getPlanAsText(Expression expr) {
		return expr.toString();
	}
	
	private String getPlanAsXML(Expression expr) {
		ExpressionTreeToPlanViewerXMLTranslator planWriter = createXMLPlanWriter();
		expr.accept(planWriter);
		
		return planWriter.getXML();
	}
	
	/**
	 * Subclasses can override this to supply a different translator; getPlanAsXML visits the tree
	 * with it and then reads the XML.
	 */
	protected ExpressionTreeToPlanViewerXMLTranslator createXMLPlanWriter() {
		return new ExpressionTreeToPlanViewerXMLTranslator();
	}
	
	private Expression generateStringExpression(FirstOrderExpression expr, String result) {
		Context context = expr.getContext();
		Expression newExpr = new ConstantExpression(context, context.getTokenFactory().createString(result));
		newExpr.setSourceLocation(expr.getSourceLocation());
		return newExpr;
	}
}
