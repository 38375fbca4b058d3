/*
 * Replaces group-by partition input expressions that depend on variables with references to new
 * let variables. Each new let clause is inserted just before its group-by clause. rewritePre scans
 * the clause list forwards and recurses into join clause lists, and the scan's result decides
 * between pass and fail. Inputs that are variable references, constants or free of variables stay
 * where they are.
 */
package oracle.xml.xquery.rewriting.rule;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

public final class RuleMoveExpressionsFromPartitionsIntoLets extends AbstractTopDownRule
{
    public Expression rewritePre(OptimizerData optimizerdata, Expression expression)
        throws XQueryException
    {
        if(expression.getExpressionKind() != Expression.FLWGDOR)
            return fail(0);
        GeneralFLWGDORExpression generalflwgdorexpression = (GeneralFLWGDORExpression)expression;
        // pass(0, null) when at least one input was moved anywhere in the tree of clause lists,
        // fail(1) otherwise.
        return replaceExpressionsInClauseList(generalflwgdorexpression.getClauses()) ? pass(0, null) : fail(1);
    }

    private boolean replaceExpressionsInClauseList(List list)
    {
        // Becomes true as soon as any partition input is replaced, in this list or a nested join
        // list.
        boolean flag = false;
        for(int i = 0; i < list.size(); i++)
        {
            GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause)list.get(i);
            switch(clause.getKind())
            {
            case GeneralFLWGDORExpression.Clause.JOIN_CLAUSE: // '\007'
                flag |= replaceExpressionsInClauseList(((GeneralFLWGDORExpression.JoinClause)clause).getClauses());
                break;

            case GeneralFLWGDORExpression.Clause.GROUPBY_CLAUSE: // '\003'
                // The partition variable's input list is edited in place by set(k, …), so the
                // group-by clause keeps its object identity.
                List list1 = ((GeneralFLWGDORExpression.GroupbyClause)clause).getPartitionVariable().getInputExpressions();
                int j = list1.size();
                for(int k = 0; k < j; k++)
                {
                    Expression expression = (Expression)list1.get(k);
                    char c = expression.getExpressionKind();
                    // Inputs with no free variables are kept even when complex, so only
                    // variable-dependent expressions are bound to lets.
                    if(c == Expression.VARIABLE_REF || c == Expression.CONSTANT || c == Expression.COMPLEXCONSTANT || expression.getFreeVariables().isEmpty())
                        continue;
                    ForLetVariable forletvariable = new ForLetVariable(expression.getContext(), expression, ForLetVariable.LET);
                    forletvariable.setSourceLocation(expression.getSourceLocation());
                    // Inserting at i pushes the group-by clause to i+1; incrementing i keeps it
                    // pointing at the group-by, so e.g. two moved inputs at a group-by on index 3
                    // put lets at 3 and 4 and leave the group-by at 5, in input order.
                    list.add(i, new GeneralFLWGDORExpression.LetClause(forletvariable));
                    list1.set(k, forletvariable.createRef(expression.getContext()));
                    i++;
                    flag = true;
                }

                break;

            default:
                continue;
            }
        }

        return flag;
    }
}
