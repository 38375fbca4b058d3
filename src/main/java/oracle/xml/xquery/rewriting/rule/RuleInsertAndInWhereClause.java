package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.WhereClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleInsertAndInWhereClause extends AbstractTopDownRule {
	public Expression rewritePre(OptimizerData data, Expression expr) {
		if (expr.getExpressionKind() != Expression.FLWGDOR) {
			return fail(0);
		}

		GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
		boolean rewritten = false;

		Iterator it = flwgdor.getClauses().iterator();

		while (it.hasNext()) {
			Clause clause = (Clause) it.next();

			if (clause.getKind() == Clause.WHERE_CLAUSE) {
				WhereClause whereClause = (WhereClause) clause;

				if (whereClause.getExpression().getExpressionKind() == Expression.FIRSTORDER && 
				((FirstOrderExpression)whereClause.getExpression()).getOperator() == CompilerConstants.AND) {
					continue;
				}

				List args = new ArrayList();
				args.add(whereClause.getExpression());
				FirstOrderExpression andExpr = new FirstOrderExpression(flwgdor.getContext(), CompilerConstants.AND, args);
				andExpr.setSourceLocation(whereClause.getExpression().getSourceLocation());
				whereClause.setExpression(andExpr);
				rewritten = true;
			}
		}

		if (rewritten) {
			return pass(0, flwgdor);
		}

		return fail(1);
	}
}
