package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Includes context node
 */
public final class AncestorOrSelf extends Ancestor
{

    /**
     * Same upward walk as Ancestor, but the context node itself is delivered first.
     */
    public AncestorOrSelf(Context cntx, Context sCntx, TokenIterator[] subIters)
    {
        super(cntx, sCntx, subIters);
    }
    
    /**
     * include the context node in the step
     */
    protected boolean returnSelf()
    {
        return true;
    }
}
