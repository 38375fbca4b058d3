/*
 * Hoists let clauses out of FLWGDOR expressions nested inside an outer FLWGDOR's clauses and
 * return, moving them into the outer clause list. A let moves only if it has at least one free
 * variable and every one is already in scope at that point. rewritePre first processes the clause
 * list while tracking the in-scope variable set, then handles the return, whose moved lets are
 * appended at the end. findLetClauses does the search and removal. The results come back as one
 * list that the caller splices in before the clause that held them.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleMoveLetClausesAsFarOutAsPossible extends AbstractTopDownRule
{
    public RuleMoveLetClausesAsFarOutAsPossible()
    {
    }

    public Expression rewritePre(OptimizerData optimizerdata, Expression expression)
    {
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return fail(0);
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        // The starting scope is the outer FLWGDOR's free variables; moveLetClausesInClauseList
        // widens it as it passes each clause.
        boolean flag = moveLetClausesInClauseList(generalflwgdorexpression.getClauses(), generalflwgdorexpression.getFreeVariables());
        List list = new ArrayList();
        // For the return, the allowed scope is just the return's own free variables.
        findLetClauses(list, generalflwgdorexpression.getReturn(), generalflwgdorexpression.getReturn().getFreeVariables());
        if(!list.isEmpty())
            flag = true;
        // Lets lifted from the return are appended after every existing clause, so they follow all
        // bindings the return relied on.
        generalflwgdorexpression.getClauses().addAll(list);
        return flag ? pass(0, generalflwgdorexpression) : fail(1);
    }

    /**
     * Returns true if any let was lifted; list is the outer clause list and is modified in place.
     */
    private boolean moveLetClausesInClauseList(List list, Collection collection)
    {
        boolean flag = false;
        // A copy so that adding lifted and clause-bound variables does not change the caller's
        // collection.
        Set set = new HashSet(collection);
        List list1 = new ArrayList();
        for(int i = 0; i < list.size(); i++)
        {
            GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list.get(i);
            // Only expressions held by let, where, group-by, distinct-by and order-by clauses are
            // searched; other clause kinds contribute nothing here.
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
                findLetClauses(list1, ((GeneralFLWGDORExpression.LetClause)clause).getLetVariable().getSequence(), set);
            else
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE)
                findLetClauses(list1, ((GeneralFLWGDORExpression.WhereClause)clause).getExpression(), set);
            else
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE)
            {
                GeneralFLWGDORExpression.GroupbyClause groupbyclause = (GeneralFLWGDORExpression.GroupbyClause)clause;
                ForLetVariable forletvariable;
                for(Iterator iterator = groupbyclause.getGroupbyVariables().iterator(); iterator.hasNext(); findLetClauses(list1, forletvariable.getSequence(), set))
                    forletvariable = (ForLetVariable)iterator.next();

                ForLetVariable forletvariable1;
                for(Iterator iterator1 = groupbyclause.getFuncDepVariables().iterator(); iterator1.hasNext(); findLetClauses(list1, forletvariable1.getSequence(), set))
                    forletvariable1 = (ForLetVariable)iterator1.next();

                List list2 = groupbyclause.getPartitionVariable().getInputExpressions();
                // Partition inputs, distinct-by and order-by expressions are visited from last to
                // first, so lifted lets from later expressions come first in list1.
                for(int j = list2.size() - 1; j >= 0; j--)
                    findLetClauses(list1, (Expression)list2.get(j), set);

            }
            else
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.DISTINCTBY_CLAUSE)
            {
                List list3 = ((GeneralFLWGDORExpression.DistinctbyClause)clause).getDistinctbyExpressions();
                for(int k = list3.size() - 1; k >= 0; k--)
                    findLetClauses(list1, (Expression)list3.get(k), set);

            }
            else
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.ORDERBY_CLAUSE)
            {
                List list4 = ((GeneralFLWGDORExpression.OrderbyClause)clause).getOrderingExpressions();
                for(int l = list4.size() - 1; l >= 0; l--)
                    findLetClauses(list1, (Expression)list4.get(l), set);

            }
            // Lifted lets are placed ahead of the current clause; adding their variables to the
            // scope lets later clauses lift lets that depend on them, and advancing i by the
            // insert count keeps i on the current clause.
            if(!list1.isEmpty())
            {
                flag = true;
                list.addAll(i, list1);
                set.addAll(getVariables(list1));
                i += list1.size();
                list1.clear();
            }
            // After any insertion, the current clause and the scope set go to
            // CompilerTools.updateClauseListSchemaIncrementallyTopDown, so later clauses are
            // checked against the set as that call leaves it.
            CompilerTools.updateClauseListSchemaIncrementallyTopDown(clause, set, collection);
        }

        return flag;
    }

    /**
     * Maps a list of LetClause objects to their let variables; an empty input yields a new empty
     * list.
     */
    private List getVariables(List list)
    {
        if(list.isEmpty())
            return new ArrayList();
        List list1 = new ArrayList();
        GeneralFLWGDORExpression.LetClause letclause;
        for(Iterator iterator = ((List) (list)).iterator(); iterator.hasNext(); list1.add(letclause.getLetVariable()))
            letclause = (GeneralFLWGDORExpression.LetClause)iterator.next();

        return list1;
    }

    /**
     * Searches children first, so the most deeply nested FLWGDORs give up their lets before their
     * parents; children whose kind is IF are not searched, so lets under a conditional stay put.
     */
    private void findLetClauses(List list, Expression expression, Set set)
    {
        for(Iterator iterator = expression.getChildren().iterator(); iterator.hasNext();)
        {
            Expression expression1 = (Expression)iterator.next();
            if(expression1.getExpressionKind() != Expression.IF)
                findLetClauses(list, expression1, set);
        }

        if(expression.getExpressionKind() == Expression.FLWGDOR)
        {
            List list1 = ((GeneralFLWGDORExpression)expression).getClauses();
            // Scanning backwards makes remove(i) harmless to unvisited indices, but the lets are
            // appended in reverse of their inner order.
            for(int i = list1.size() - 1; i >= 0; i--)
            {
                GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list1.get(i);
                if(clause.getKind() == GeneralFLWGDORExpression.Clause.LET_CLAUSE)
                {
                    GeneralFLWGDORExpression.LetClause letclause = (GeneralFLWGDORExpression.LetClause)clause;
                    Set set1 = letclause.getFreeVariables();
                    // Lets with no free variables are never moved; a let qualifies only when its
                    // whole free-variable set is within the given scope.
                    if(!set1.isEmpty() && set.containsAll(set1))
                    {
                        list1.remove(i);
                        list.add(letclause);
                    }
                }
            }

        }
    }
}
