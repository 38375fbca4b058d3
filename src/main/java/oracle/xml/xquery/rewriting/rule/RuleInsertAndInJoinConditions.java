package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.JoinClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.xdbc.Context;

public class RuleInsertAndInJoinConditions extends AbstractTopDownRule {
	public Expression rewritePre(OptimizerData data, Expression expr) {
		if (expr.getExpressionKind() != Expression.FLWGDOR) {
			return fail(0);
		}

		GeneralFLWGDORExpression flwgdor = (GeneralFLWGDORExpression) expr;
		
		if (insertAndInJoinConditionsInClauseList(expr.getContext(), flwgdor.getClauses())) {
			return pass(0, flwgdor);
		} else {
			return fail(1);
		}
	}

	private boolean insertAndInJoinConditionsInClauseList(Context ctx, List clauses) {
		boolean retVal = false;

		Iterator it = clauses.iterator();

		while (it.hasNext()) {
			Clause clause = (Clause) it.next();

			if (clause.getKind() == Clause.JOIN_CLAUSE) {
				JoinClause joinClause = (JoinClause) clause;
				Expression joinExpr = joinClause.getJoinExpression();

				if (joinExpr.getExpressionKind() != Expression.FIRSTORDER || 
				((FirstOrderExpression) joinExpr).getOperator() != CompilerConstants.AND) {

					List args = new ArrayList();
					args.add(joinExpr);
					FirstOrderExpression andExpr = new FirstOrderExpression(ctx, CompilerConstants.AND, args);
					joinClause.setJoinExpression(andExpr);
					retVal = true;
				}
			
				if (insertAndInJoinConditionsInClauseList(ctx, joinClause.getClauses())) {
					retVal = true;
				}
			}
		}

		return retVal;
	}
}
