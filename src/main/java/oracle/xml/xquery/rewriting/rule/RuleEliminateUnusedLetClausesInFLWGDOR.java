/*
 * Removes let clauses of a FLWGDOR expression whose variable has no occurrences, and reports a
 * pass only if at least one was removed.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.Clause;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression.LetClause;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleEliminateUnusedLetClausesInFLWGDOR extends AbstractTopDownRule
{
	public RuleEliminateUnusedLetClausesInFLWGDOR()
	{
	}

	public Expression rewritePre(OptimizerData data, Expression expression)
	{
		if(expression.getExpressionKind()!=Expression.FLWGDOR)
			return fail(0);
		GeneralFLWGDORExpression gfe = (GeneralFLWGDORExpression) expression;
		boolean dirty = false;
		List<Clause> clauses = gfe.getClauses();
		// The walk runs from the last clause back, so a removal never shifts a clause that is
		// still to be visited, and later lets are removed before earlier ones are counted.
		for(int i = clauses.size() - 1; i >= 0; --i)
		{
			Clause clause = clauses.get(i);
			if(clause.getKind() == Clause.LET_CLAUSE)
			{
				LetClause lc = (LetClause) clause;
				ForLetVariable flv = lc.getLetVariable();
				int uses = gfe.computeOccurences(flv, 1);
				if(uses == 0)
				{
					clauses.remove(i);
					dirty = true;
				}
			}
		}
		if(dirty)
			return pass(0, gfe);
		return fail(1);
	}
}
