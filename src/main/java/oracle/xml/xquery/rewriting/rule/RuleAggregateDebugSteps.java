package oracle.xml.xquery.rewriting.rule;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.rewriting.framework.AbstractBottomUpRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;
import oracle.xml.xquery.util.Pair;

/**
 * In debug mode we aggregate steps to larger units, starting with the innermost constituents.
 * Aggregation depends on whether an expression has the "debug_step" annotation.
 * <p>
 * An expression with the "debug_step" annotation gets the "debug_step_line" annotation if this step is the largest
 * step in the line where this step starts.
 * <p>
 * An expression that has no "debug_step" annotation will be annotated either "debug_step" or "debug_step_none"
 * The annotation "debug_step" means that the expression will be merged with the largest child step in the query.
 * The annotation "debug_step_none" means there are no debug steps at or below this expression.
 */
public class RuleAggregateDebugSteps extends AbstractBottomUpRule
{
    /**
     * Only the root is processed, and only in debug mode. The whole tree is annotated in one
     * recursive walk.
     */
    @Override
    public Expression rewritePost(OptimizerData data, Expression expr)
    {
        if( ! data.isDebug())
            return fail(0);
        
        if(expr != data.getExpression())
            return fail(1);

        List<Expression> steps = new ArrayList<Expression>();
        annotateLineSteps(expr, steps);
        // The result is always fail because this rule only adds annotations and never replaces the
        // expression.
        return fail(2);
    }

    /**
     * Returns false once steps can no longer be merged upward. The false propagates, so ancestors
     * of that point get no annotations.
     */
    private boolean annotateLineSteps(Expression expr, List<Expression> accum)
    {
        boolean success = true;
        
        for(Expression child : expr.getChildren())
        {
            List<Expression> childSteps = new ArrayList<Expression>();
            // Once success is false, the remaining children are not visited, but the loop still
            // runs to the end.
            success = success && annotateLineSteps(child, childSteps);
            accum.addAll(childSteps);
        }
        
        // Children were annotated before the parent, so annotation proceeds bottom-up.
        if(!success) return false;
        
        boolean hasStepAnnot = Boolean.TRUE.equals(expr.getAnnotation("debug_step"));
        if(accum.isEmpty())
        {
            if( ! hasStepAnnot)
            {
                // Add debug_step_none to indicate the end of the search depth
                expr.replaceAnnotation("debug_step_none", Boolean.TRUE);
            } else
                accum.add(expr);
            return true;
        } else
        {
            if(hasStepAnnot)
            {
                accum.add(expr);
                // The step is marked as the largest on its line only if it starts on the same uri
                // and line as every step beneath it.
                if(sameLine(accum))
                    expr.replaceAnnotation("debug_step_line", Boolean.TRUE);
                else
                    return false; // merge along the left spine
                return true;
            }
            
            // Nodes without a source location cannot start a line step.
            if(expr.getSourceLocation() == null)
                return false; // syntax node, must be inside a step, merge along the spine
            
            if(! sameLine(expr, accum))
                return false; // Start a new current step
            
            
            // we have a larger step
            for(Expression aexpr: accum)
            {
                // Fail if any collected step belongs to a different context.
                if(aexpr.getContext() != expr.getContext())
                    return false;
            }
            accum.add(expr);
            expr.replaceAnnotation("debug_step_line", Boolean.TRUE);
            expr.replaceAnnotation("debug_step", Boolean.TRUE);
        }
        return true;
    }

    private boolean sameLine(Expression expr, List<Expression> accum)
    {
        XQuerySourceLocation loc = expr.getSourceLocation();
        for(Expression aexpr: accum)
        {
            XQuerySourceLocation loc2 = aexpr.getSourceLocation();
            // Uris are compared null-safely, and lines must match exactly. This assumes every
            // collected step has a source location.
            if(!Pair.nullEquals(loc.uri(), loc2.uri()) || loc.line() != loc2.line())
                return false;
        }
        return true;
    }

    private boolean sameLine(List<Expression> list)
    {
        // Compares the first element against all of them, which includes itself. The list must be
        // non-empty.
        return sameLine(list.get(0), list);
    }
}
