/*
 * Supplies the ancestor step to the generic axis iterator, where each next identifier is the
 * parent of the current one as reported by the data source.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Navigates to parents of nodes
 */
public class Ancestor extends GenericAxisIterator
{
    
    public Ancestor(Context cntx, Context sCntx, TokenIterator[] subIters)
    {
        super(cntx, sCntx, subIters);
    }

    /**
     * Asks the data source for the parent of the given node identifier.
     */
    protected Identifier getNextId(Identifier id) throws XQueryException
    {
        return m_dataSource.getParent(id);
    }
}
