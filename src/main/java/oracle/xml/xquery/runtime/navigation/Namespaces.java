/*
 * Streams the namespace tokens of the one element its single subiterator yields. On the first
 * fetch it takes one token. A begin-element token is scanned in place, and a full-node element is
 * scanned through its own opened source. Any other token, or none, ends the result. It then peeks
 * the tokens after the element start and wraps each namespace in an ItemIterator whose tokens it
 * returns one by one, stopping at the first token that is not a namespace. Sources it opened
 * itself are closed at that end or in deinit, while the subiterator is left open.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the namespace tokens of the input node.
 * 
 */
public class Namespaces extends FirstOrderIterator {
    
	final static int ST_BEGIN	= 0;
	final static int ST_CHILD	= 1;
    final static int ST_DONE    = 2;

	/** one of ST_BEGIN, ST_CHILD, ST_DONE */
    int m_state;

    /** the node  */
    TokenIterator m_node;
    
    /** iterator over the current namespace item */
    TokenIterator m_currentNS;
    /**
     * Instantiates new namespaces iterator.
     * 
     *  */
    public Namespaces(
            Context staticContext,
            Context dynamicContext,
            TokenIterator[] subIters
    ) {
        super(staticContext, dynamicContext, subIters);
    }
    
    protected void init() throws XQueryException {
        m_state = ST_BEGIN;
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
        m_currentNS=null;
    }

    protected void deinit() throws XQueryException {
        if (m_currentNS!=null) {
            m_currentNS.close();
            m_currentNS=null;
        }
        if (m_node != null && m_node!=m_subIters[0]) {
            m_node.close();
        }
        m_state = ST_DONE;
    }
    
    protected Token fetchNext() throws XQueryException {
        // Once done, every later call returns null without touching the input, and an unknown
        // state fails fast.
        switch (m_state) {
        case ST_BEGIN:
            break;
        case ST_CHILD:
            break;
        case ST_DONE:
            return null;
        default:
            throw new IllegalStateException();
        }
        
		while (true) {
			if (m_state == ST_BEGIN) {
				Token t = m_subIters[0].next();

				if (t == null) {
					m_state = ST_DONE;
					return null;
				}
				short kind = t.getKind();
				if (kind != Token.Kind.BEGIN_ELEMENT && kind != Token.Kind.FULL_NODE) {
					m_state = ST_DONE;
					return null;
				}
				if (kind == Token.Kind.FULL_NODE) {
					FullNodeToken fn = (FullNodeToken) t;
					if (fn.getBeginKind() != Token.Kind.BEGIN_ELEMENT) {
						m_state = ST_DONE;
						return null;
					}
					m_node = fn.getSource(false);
					m_node.open();
					// The source is opened and its first token consumed, so peekNext below sees
					// the element's content rather than its start.
					m_node.next();
				} else {
					m_node = m_subIters[0];
				}
				m_state = ST_CHILD;
			}

			// A namespace item must be fully drained before peeking again, because its
			// ItemIterator reads from the same m_node stream.
			if (m_currentNS != null && m_currentNS.hasNext()) {
				return m_currentNS.next();
			}
			Token curr = m_node.peekNext();
			if (curr == null) {
				throw new IllegalStateException("missing EndToken");
			}
			if (!Token.Kind.isNode(curr) && curr.getKind() != Token.Kind.END_ELEMENT) // a node
			{
				throw new IllegalStateException(); //cannot happen
			}
			// Only a run of namespace tokens directly after the element start is returned, and the
			// first token of any other kind ends the list.
			if (curr.getKind() == Token.Kind.NAMESPACE) {
				if (m_currentNS != null) { //close the last namespace iterator
					m_currentNS.close();
				}
				m_currentNS = new ItemIterator(m_node);
				m_currentNS.open();
				return m_currentNS.next();
			}
			// we are at the end of the List

			// reset the state
			m_state = ST_DONE;
			if (m_currentNS != null) {
				m_currentNS.close();
				m_currentNS = null;
			}
			// When the input was a plain begin-element token, m_node is the subiterator itself, so
			// only a source opened here is closed.
			if (m_node != m_subIters[0]) {
				m_node.close();
				m_node = null;
			}
			return null;
		}
    }
}
