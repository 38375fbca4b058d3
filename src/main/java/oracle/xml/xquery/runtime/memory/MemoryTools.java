package oracle.xml.xquery.runtime.memory;

import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.GeneralFLWGDORExpression;
import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.xdbc.Context;

/**
 * Helpers for the memory management of queries.
 */
public final class MemoryTools
{
    private MemoryTools()
    {
    }

    /**
     * Returns the memory manager of the context's product extension, or null
     * if there is no extension, it manages no memory, or has no manager.
     */
    public static MemoryObjectiveManager getMemoryObjectiveManager(Context context)
    {
        Object ext = context.getProductExtension();
        // False also when there is no extension at all.
        if (!(ext instanceof BasicExtension))
        {
            return null;
        }
        MemoryManagementProvider provider = ((BasicExtension)ext).getMemoryManagementProvider();
        // An extension with no provider means no managed memory.
        return provider != null ? provider.getMemoryObjectiveManager() : null;
    }

    /**
     * Counts the operators of the expression that hold their whole input in
     * memory: each order by, group by, distinct by and join clause of the
     * FLWOR expressions in the tree.
     */
    public static int countMemoryConsumingOperators(Expression expr, Context context)
    {
        // Counts the root itself and every descendant.
        int count = countInExpression(expr);
        for (Expression e : expr.getDescendants())
        {
            count += countInExpression(e);
        }
        return count;
    }

    private static int countInExpression(Expression e)
    {
        if (!(e instanceof GeneralFLWGDORExpression))
        {
            return 0;
        }
        return countInClauses(((GeneralFLWGDORExpression)e).getClauses());
    }

    private static int countInClauses(List<GeneralFLWGDORExpression.Clause> clauses)
    {
        int count = 0;
        for (GeneralFLWGDORExpression.Clause clause : clauses)
        {
            if (clause instanceof GeneralFLWGDORExpression.JoinClause)
            {
                // A join counts once, plus whatever its nested clauses hold. For example, a join
                // whose clauses contain an order by adds 2.
                count += 1 + countInClauses(((GeneralFLWGDORExpression.JoinClause)clause).getClauses());
            }
            else if (clause instanceof GeneralFLWGDORExpression.OrderbyClause
                || clause instanceof GeneralFLWGDORExpression.GroupbyClause
                || clause instanceof GeneralFLWGDORExpression.DistinctbyClause)
            {
                // Other clauses keep no input in memory and add nothing.
                count++;
            }
        }
        return count;
    }
}
