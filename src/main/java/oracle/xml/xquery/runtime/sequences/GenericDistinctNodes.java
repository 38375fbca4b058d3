package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Removes duplicate nodes, identified by their node identifier, from a
 * sequence. A sequence of atomic values is passed through unchanged; a
 * sequence mixing nodes and atomic values is an error.
 * Subclasses decide how the seen node identifiers are remembered.
 */
public abstract class GenericDistinctNodes extends FirstOrderIterator {
    private ItemIterator m_itemIter;
    private boolean      m_isFirstItem;
    private boolean      m_isNode;

    protected GenericDistinctNodes(final Context ctx ,final Context aCtx , final TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
    }

    public void open() throws XQueryException {
        super.open();
        m_itemIter = new ItemIterator();
        m_isFirstItem = true;

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }

    }

    /**
     * @param nodeId the node identifier to remember
     */
    protected abstract void memorizeNodeId(Identifier nodeId);

    /**
     * @param nodeId the node identifier to look up
     * @return true, if the nodeId has been remembered before
     */
    protected abstract boolean isDuplicateNodeId(Identifier nodeId);

    protected final Token fetchNext() throws XQueryException {
        if (m_isFirstItem) {
            if (!m_subIters[0].hasNext())
                return null;
            // Else get the very first token, and get its type.
            m_isFirstItem = false;
            // The kind of the first item fixes whether the whole sequence is treated as nodes or
            // as atomic values.
            m_itemIter.bind(m_subIters[0]);
            m_itemIter.open();

            final Token tok = m_itemIter.next();

            if (XQRL.DEBUG_RUNTIME) {
                assertIfNodeThenHasId(tok);
            }

            // If the first item is atomic, every later item must be atomic too. Atomic values are
            // never checked for duplicates.
            m_isNode = isNodeKind(tok);

            if (m_isNode) {
                memorizeNodeId(((NodeToken) tok).getID());
            }

            return tok;
        } else {
            Token tok = m_itemIter.next();
            if (tok != null) {
                return tok;
            }

            // This token iterator is done. Exhaust it and bind the next item
            // token iterator.
            for (;;) {
                m_itemIter.close();
                if (!m_subIters[0].hasNext()) // end of input?
                    return null;
                m_itemIter.bind(m_subIters[0]);
                m_itemIter.open();
                tok = m_itemIter.next();

                if (XQRL.DEBUG_RUNTIME) {
                    assertIfNodeThenHasId(tok);
                }

                final boolean isNode = isNodeKind(tok);
                // Mixing nodes and atomic values in one sequence is a type error, raised at the
                // first item whose kind differs from the first.
                if (m_isNode != isNode) {
                    throw XQueryTypeException.STEP_EXPR_CONTAINS_NODES_AND_ATOMIC.create(m_sourceLoc, new Object[0]);
                }
                if (!isNode) {
                    // An atomic item is emitted as its first token only after the rest of its
                    // tokens are skipped.
                    m_itemIter.exhaust();
                    return tok;
                }

                final Identifier thisID = ((NodeToken) tok).getID();
                if (!isDuplicateNodeId(thisID)) {
                    // The identifier is remembered as soon as the first token is returned, before
                    // the node's remaining tokens are forwarded.
                    memorizeNodeId(thisID);
                    // We found a new distinct node, return it.
                    return tok;
                }
                // A duplicate node is skipped whole before the next item is examined.
                m_itemIter.exhaust();
            }
        }
    }

    public void close() throws XQueryException {
        m_itemIter = null;
        super.close();
    }

    /**
     * Tells whether the token is a node. Throws if the token is neither a
     * node nor a simple value.
     */
    private boolean isNodeKind(final Token tok) throws XQueryException {
        final short kind = tok.getKind();
        if (Token.Kind.isNode(kind))
            return true;
        if (Token.Kind.isSimple(kind))
            return false;
        throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(m_sourceLoc,
                new Object[]{tok.getTypeQName(), "node()*|xs:anyAtomicType*"});
    }

    private void assertIfNodeThenHasId(final Token tok) {
        if (Token.Kind.isNode(tok) && ((NodeToken) tok).getID() == null) {
            throw new IllegalArgumentException(String.format("in %s node %s does not have an Identifier", getName(), tok));
        }
    }
}
