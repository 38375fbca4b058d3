/*
 * Lifts let clauses out of a FLWGDOR that is itself the sequence of an outer let clause and places
 * them before that outer let. A let moves when its sequence has free variables and all of them are
 * in scope at that point. rewritePost walks the outer clause list and join clause lists, growing a
 * scope set clause by clause. fetchLetClausesFromTargetFLWGDOR does the removal and returns the
 * lets in their original order.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleMoveLetsIntoOuterFLWGDOR extends AbstractBottomUpRule
{
    public RuleMoveLetsIntoOuterFLWGDOR()
    {
    }

    public Expression rewritePost(OptimizerData optimizerdata, Expression expression)
    {
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return fail(0);
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        findTargetFLWGDORAndMoveLetsInClauseList(generalflwgdorexpression.getClauses(), generalflwgdorexpression.getFreeVariables());
        // Changes are made in place; pass(0, null) is returned even when nothing moved.
        return pass(0, null);
    }

    private void findTargetFLWGDORAndMoveLetsInClauseList(List list, Collection collection)
    {
        // Copied so the caller's collection is not changed while scope grows.
        Set set = new HashSet(collection);
        int i = 0;
        while(i < list.size()) 
        {
            GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list.get(i);
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                List list1 = new ArrayList();
                fetchLetClausesFromTargetFLWGDOR((GeneralFLWGDORExpression.LetClause)clause, list1, set);
                if(!list1.isEmpty())
                {
                    list.addAll(i, list1);
                    // Skips past the inserted lets so i again points at the original let; the
                    // scope gains the variables they bind.
                    i += list1.size();
                    set.addAll(CompilerTools.getClauseListSchema(list1));
                }
            } else
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
                findTargetFLWGDORAndMoveLetsInClauseList(((GeneralFLWGDORExpression.JoinClause)clause).getClauses(), collection);
            // Runs for every clause, after any insertion, so later clauses see the scope this
            // clause leaves.
            CompilerTools.updateClauseListSchemaIncrementallyTopDown(clause, set, collection);
            i++;
        }
    }

    private void fetchLetClausesFromTargetFLWGDOR(GeneralFLWGDORExpression.LetClause letclause, List list, Set set)
    {
        Expression expression = letclause.getLetVariable().getSequence();
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return;
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        List list1 = generalflwgdorexpression.getClauses();
        // Backwards so remove(i) does not disturb the indices still to be visited.
        for(int i = list1.size() - 1; i >= 0; i--)
        {
            GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list1.get(i);
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
            {
                GeneralFLWGDORExpression.LetClause letclause1 = (GeneralFLWGDORExpression.LetClause)clause;
                Set set1 = letclause1.getLetVariable().getSequence().getFreeVariables();
                // Uses the free variables of the let's sequence; lets whose sequence has none stay
                // inside.
                if(!set1.isEmpty() && set.containsAll(set1))
                {
                    list.add(letclause1);
                    list1.remove(i);
                }
            }
        }

        // Undoes the backward collection order; e.g. qualifying inner lets L1, L2, L3 are gathered
        // as L3, L2, L1 and reversed to L1, L2, L3.
        if(list.size() > 1)
            Collections.reverse(list);
    }
}
