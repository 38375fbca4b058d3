/*
 * Base for data sources of THICK kind, each carrying an int id issued by its DataSourceIdManager.
 * Both ID and IDREF lookups share one IdIdrefIndex, built from getIterator() on the first lookup
 * and kept until close() drops it. Filtered next-sibling walks combine the single-argument
 * getNextSibling with MatchIterator.doNodeTest. addNode throws UnsupportedOperationException
 * unless a subclass overrides it.
 */
package oracle.xml.xquery.store;

import java.util.Set;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class AbstractDataSource implements DataSource
{
    /**
     * Null until the first lookup, so a source that is never queried by ID is never scanned.
     */
    protected IdIdrefIndex m_idIndex = null;
    private DataSourceIdManager m_mgr;
    private int m_id;
    
    public void close()
    throws XQueryException
    {
        // The next lookup after close rebuilds the index by scanning getIterator() again.
        m_idIndex = null;
    }
    
    public final 
    Set<Identifier> getNodesByXmlId(String id, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException
    {
        if (m_idIndex == null)
        {
            m_idIndex = new IdIdrefIndex(getIterator());
        }
        return m_idIndex.getNodesByXmlId(id, descendants, roots, ordered);
    }

    public final 
    Set<Identifier> getNodesByXmlIdRef(String idRef, boolean descendants, boolean roots, boolean ordered)
    throws XQueryException
    {
        if (m_idIndex == null)
        {
            m_idIndex = new IdIdrefIndex(getIterator());
        }
        return m_idIndex.getNodesByXmlIdRef(idRef, descendants, roots, ordered);
    }

    public AbstractDataSource(DataSourceIdManager mgr, int id) {
        m_mgr = mgr;
        m_id = id;
    }

    public final int getId() {
        return m_id;
    }

    public final DataSourceIdManager getDataSourceIdManager() {
        return m_mgr;
    }

    /**
     * AbstractStore.isStored treats nodes of THICK sources as already stored and reuses them
     * instead of copying.
     */
    public final Kind getKind() {
        return Kind.THICK;
    }
    
    public Identifier getNextSibling(Identifier node, NodeTest test, Context ctx)
    throws XQueryException
    {
        if (test == null)
        {
            return getNextSibling(node);
        }
        else
        {
            // Steps one sibling at a time until a sibling passes the test, so the result is null
            // when no later sibling matches.
            while ((node = getNextSibling(node)) != null &&
                    !MatchIterator.doNodeTest(test, getNode(node), ctx))
            {
            }
            return node;
        }
    }

    /**
     * AbstractStore.storeSequence calls this for every node it copies, so a target source that
     * keeps this version fails there.
     */
    public NodeToken addNode(TokenIterator iter)
    throws XQueryException
    {
        throw new UnsupportedOperationException();
    }
}
