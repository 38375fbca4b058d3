package oracle.xml.xquery.runtime.sequences;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for generating a sequence of nodes with non
 * duplicate elements.
 */
public final class DistinctNodes extends GenericDistinctNodes {

    // set used for remembering the node identifiers
    private Set<Identifier> m_nodeIds;


    /**
     * Initializes the new Iterator.
     * @param ctx
     * @param statCtx
     * @param iter
     */
    public DistinctNodes(Context ctx, Context statCtx,
      TokenIterator[] iter) {
        super(ctx, statCtx, iter);
    }

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.sequences.GenericDistinctNodes#open()
     * @see oracle.xml.xquery.runtime.sequences.GenericDistinctNodes#open
     */
    public void open() throws XQueryException
    {
        // The set is created before super.open(), because opening may already record node
        // identifiers.
        m_nodeIds = new HashSet<Identifier>();
        super.open();
    }

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.sequences.GenericDistinctNodes#memorizeNodeId(oracle.xml.xquery.tokens.Identifier)
     */
    protected void memorizeNodeId(Identifier nodeId)
    {
        // Node identity is decided by Identifier equals and hashCode, not by node content.
        m_nodeIds.add(nodeId);
    }

    /* (non-Javadoc)
     * @see oracle.xml.xquery.runtime.sequences.GenericDistinctNodes#isDuplicateNodeId(oracle.xml.xquery.tokens.Identifier)
     */
    protected boolean isDuplicateNodeId(Identifier nodeId)
    {
        return m_nodeIds.contains(nodeId);
    }

    /**
     * Provides memory management, by setting the nodeIds to null.
     * @see oracle.xml.xquery.runtime.sequences.GenericDistinctNodes#close()
     * @see oracle.xml.xquery.runtime.sequences.GenericDistinctNodes#close
     */
    public void close() throws XQueryException {
        // The set is cleared after super.close() so any lookups made while closing still find it.
        super.close();
        m_nodeIds = null;
    }

}
