/*
 * Moves first-order DATA expressions found in where clauses into new let clauses inserted just
 * before each where. The where then tests references to those variables. rewritePost walks the
 * clause list, and nested join clause lists, from the end. One recursive method both searches and
 * replaces. The search only descends through first-order expressions, so a DATA call under any
 * other kind of expression stays in place.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public class RuleMoveComplexExpressionsFromWhereIntoLets extends AbstractBottomUpRule
{
    public RuleMoveComplexExpressionsFromWhereIntoLets()
    {
    }

    public Expression rewritePost(OptimizerData optimizerdata, Expression expression)
    {
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return fail(0);
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        replaceExpressionsInClauseList(generalflwgdorexpression.getClauses());
        // The clause list is changed in place; pass(0, null) is returned whether or not anything
        // moved.
        return pass(0, null);
    }

    private void replaceExpressionsInClauseList(List list)
    {
        // Backwards traversal lets insertions at i shift only clauses already visited.
        for(int i = list.size() - 1; i >= 0; i--)
        {
            GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list.get(i);
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.WHERE_CLAUSE)
            {
                GeneralFLWGDORExpression.WhereClause whereclause = (GeneralFLWGDORExpression.WhereClause)clause;
                List list1 = new ArrayList();
                // The where's whole condition may itself be a DATA call, in which case it becomes
                // a single variable reference.
                whereclause.setExpression(replaceComplexExpressionsInChildren(list1, whereclause.getExpression()));
                // New lets go at i, i+1, … ahead of the where clause, in the order their DATA
                // calls were found.
                int j = i;
                ForLetVariable variable;
                for(Iterator iterator = list1.iterator(); iterator.hasNext(); list.add(j++, new GeneralFLWGDORExpression.LetClause(variable)))
                    variable = (ForLetVariable)iterator.next();

                continue;
            }
            if(clause.getKind() == GeneralFLWGDORExpression.Clause.JOIN_CLAUSE)
                replaceExpressionsInClauseList(((GeneralFLWGDORExpression.JoinClause)clause).getClauses());
        }

    }

    /**
     * Returns a variable reference for a DATA call, the same first-order expression with its
     * children rewritten, or any other expression unchanged.
     */
    private Expression replaceComplexExpressionsInChildren(List list, Expression expression)
    {
        if(expression.getExpressionKind() == Expression.FIRSTORDER)
        {
            // A DATA call is hoisted whole, with its own arguments not searched; e.g. a comparison
            // of data(x) with a constant keeps the comparison and moves only data(x) into a let.
            if(((FirstOrderExpression)expression).getOperator() == CompilerConstants.DATA)
            {
                ForLetVariable forletvariable = new ForLetVariable(expression.getContext(), expression, ForLetVariable.LET);
                forletvariable.setSourceLocation(expression.getSourceLocation());
                list.add(forletvariable);
                return forletvariable.createRef(expression.getContext());
            }
            List list1 = expression.getChildren();
            for(Iterator iterator = list1.iterator(); iterator.hasNext();)
            {
                Expression expression2 = (Expression)iterator.next();
                Expression expression3 = replaceComplexExpressionsInChildren(list, expression2);
                if(expression2 != expression3)
                    expression.replaceChild(expression2, expression3);
            }

        }
        return expression;
    }
}
