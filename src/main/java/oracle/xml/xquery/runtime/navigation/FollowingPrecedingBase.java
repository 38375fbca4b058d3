package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The following and preceding axes: for an attribute or namespace context node the walk starts
 * at its parent element, which is itself not part of the axis.
 */
public abstract class FollowingPrecedingBase extends GenericAxisIterator {

    protected FollowingPrecedingBase(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected Identifier startNode(Identifier id) throws XQueryException {
        // An attribute or namespace node has no place among the children, so the walk starts at
        // its element. The element itself is never returned, since only nodes reached by getNextId
        // are.
        if (isAttributeOrNamespace(m_dataSource.getNode(id))) {
            return m_dataSource.getParent(id);
        }
        return id;
    }
}
