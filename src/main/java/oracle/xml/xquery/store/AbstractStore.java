/*
 * Turns token sequences into TokenBuffers and caches them by location. getStoredSequence returns
 * an iterator over the cached buffer when the location was seen before. Otherwise it asks the
 * subclass for a data source for that location, fills a buffer through storeSequence and caches it
 * unless the location is null. findStoredSequence only reads the cache, and close empties it.
 */
package oracle.xml.xquery.store;

import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class AbstractStore
implements Store
{
    protected final Context m_executionContext;

    /**
     * Null locations are never put here, so each call without a location stores its input again.
     */
    private Map<String,TokenBuffer> m_store = 
        new HashMap<String,TokenBuffer>();

    public void close()
    throws XQueryException
    {
        m_store.clear();
    }
    
    public AbstractStore(Context ctx) {
        m_executionContext = ctx;
    }

    public abstract AbstractDataSource createDataSource(String location)
    throws XQueryException;

    public TokenIterator getStoredSequence(TokenIterator iter)
    throws XQueryException
    {
        return getStoredSequence(null, iter);
    }
    
    public TokenIterator getStoredSequence(String location, TokenIterator iter)
    throws XQueryException
    {
        if (location != null && m_store.containsKey(location))
        {
            // On a cache hit iter is neither opened nor read.
            return m_store.get(location).iterator();
        }
        else
        {
            // With copy false, nodes that already live in a THICK source are referenced, not added
            // to the new data source.
            TokenBuffer buffer = storeSequence(iter, createDataSource(location), false);
            if (location != null)
            {
                m_store.put(location, buffer);
            }
            return buffer.iterator();
        }
    }

    public TokenIterator findStoredSequence(String location)
    {
        TokenBuffer buffer = m_store.get(location);
        return buffer == null ? null : buffer.iterator();
    }

    /**
     * Reads iter in one pass, peeking at each token. Atomic tokens are added as they are, nodes of
     * a THICK source are fetched again from that source, and any other node goes to
     * datasource.addNode through an ItemIterator bound to iter. With copy true, every node takes
     * the addNode path. The method opens and closes iter itself.
     */
    public static TokenBuffer storeSequence(
        TokenIterator iter, AbstractDataSource datasource, boolean copy)
    throws XQueryException
    {
        TokenBuffer buffer = new TokenBuffer();
        ItemIterator ii = new ItemIterator();
        Token t;
        iter.open();
        while (iter.hasNext())
        {
            t = iter.peekNext();
            if (Token.Kind.isNode(t))
            {
                NodeToken node = (NodeToken)t;
                if (!copy && isStored(node))
                {
                    Identifier id = node.getID();
                    buffer.add(id.getDataSource().getNode(id));
                    // The node was only peeked, so its whole item must be skipped to move past its
                    // tokens.
                    iter.skipItems(1L);
                }
                else
                {
                    ii.bind(iter);
                    NodeToken storedNode = datasource.addNode(ii);
                    buffer.add(storedNode);
                }
            }
            else
            {
                t = iter.next();
                buffer.add(t);
            }
        }
        iter.close();
        
        return buffer;
    }

    /**
     * Example: a node with no identifier, or one from a THIN source, returns false and is copied.
     */
    private static boolean isStored(NodeToken node) {
        return node.getID() != null &&
               node.getID().getDataSource().getKind() == DataSource.Kind.THICK;
    }
}
