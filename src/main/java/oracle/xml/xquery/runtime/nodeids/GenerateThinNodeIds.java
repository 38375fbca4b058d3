package oracle.xml.xquery.runtime.nodeids;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Gives the nodes of its input (argument 0) thin ids in document order, in a data source of
 * their own that each run gets anew; full nodes are replaced by their tokens so that every node
 * is numbered. Atomic values, and nodes that already have an id (their identity is kept), pass
 * unchanged.
 */
public class GenerateThinNodeIds extends FirstOrderIterator {

    private TokenIterator m_deflated;
    private ThinNodeId m_current;
    /** The depth inside the current item, and whether that item passes unchanged. */
    private int m_depth;
    private boolean m_keep;

    public GenerateThinNodeIds(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException {
        // without a URI the id manager gives a new data source
        m_current = ThinNodeId.createRootId(m_context.getDataSourceIdManager(), null);
        // The root id sits at -1, so the first renumbered node gets position 0.
        m_current.moveNext(1);
        m_depth = 0;
        m_deflated = DeflateRec.wrap(m_subIters[0]);
        m_deflated.open();
    }

    protected Token fetchNext() throws XQueryException {
        // Whether an item is kept is decided only at its first token. Peeking leaves that token to
        // be read by whichever path is chosen.
        if (m_depth == 0) {
            Token first = m_subIters[0].peekNext();
            m_keep = first != null && Token.Kind.isNode(first) && ((NodeToken) first).getID() != null;
        }
        Token t = m_keep ? m_subIters[0].next() : m_deflated.next();
        // Depth follows begin and end tokens, so every token of a kept item comes from the same
        // path. A full node token leaves the depth at 0.
        if (t != null && Token.Kind.isBegin(t)) {
            m_depth++;
        } else if (t != null && Token.Kind.isEnd(t)) {
            m_depth--;
        }
        // Kept tokens keep their ids and do not move m_current, so only renumbered nodes use up
        // positions.
        if (t == null || m_keep || !Token.Kind.isNode(t)) {
            return t;
        }
        Token result = NodeTokens.withId(m_tokenFactory, t, m_current.createClone());
        m_current.moveNext(1);
        return result;
    }

    protected void deinit() throws XQueryException {
        if (m_deflated != null) {
            m_deflated.close();
            m_deflated = null;
        }
    }
}
