/*
 * Starts a sibling walk at the context node itself and leaves each step to the subclass through
 * getNextId.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The following-sibling and preceding-sibling axes: attribute and namespace nodes have no
 * siblings.
 */
public abstract class FollowingPrecedingSiblingBase extends GenericAxisIterator {

    protected FollowingPrecedingSiblingBase(Context context, Context staticContext,
            TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected Identifier startNode(Identifier id) throws XQueryException {
        // A null start leaves GenericAxisIterator with no current node, so it moves on to the next
        // context node without taking any step.
        return isAttributeOrNamespace(m_dataSource.getNode(id)) ? null : id;
    }
}
