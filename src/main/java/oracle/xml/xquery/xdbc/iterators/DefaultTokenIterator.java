/*
 * Base class for token iterators, built as a small state machine around three hooks that
 * subclasses override: onOpen, onClose and fetchNext. open must come first, because a closed
 * iterator returns null or false from every read. hasNext and peekNext pull one token ahead and
 * hold it in m_lookAhead, and the next call to next hands it back. Once fetchNext returns null,
 * the iterator stays done until it is reopened.
 */
package oracle.xml.xquery.xdbc.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.SimplePlanGrapher;

public class DefaultTokenIterator implements TokenIterator , Drawable {
	private static final boolean DEBUG = false;

	private static final int STATE_CLOSED = 0;
	private static final int STATE_OPEN_NORMAL = 1;
	private static final int STATE_OPEN_LOOKAHEAD = 2;
	private static final int STATE_OPEN_DONE = 3;

	/**
	 * CLOSED until open; NORMAL pulls from fetchNext; LOOKAHEAD means m_lookAhead holds a token
	 * already fetched; DONE means fetchNext returned null and will not be called again.
	 */
	private int m_state = STATE_CLOSED;
	private String m_name;
	private Token m_lookAhead;

	protected DefaultTokenIterator() {
	}

	protected void onOpen() throws XQueryException {
	}

	@Override
	public final void open() throws XQueryException {
		m_state = STATE_OPEN_NORMAL;
		onOpen();
	}

	@Override
	public final boolean isOpen() {
		return m_state != STATE_CLOSED;
	}

	protected void onClose() throws XQueryException {
	}

	@Override
	public final void close() throws XQueryException {
		onClose();
		// Resetting to CLOSED also drops any buffered look-ahead token, since m_lookAhead is only
		// read in LOOKAHEAD state.
		m_state = STATE_CLOSED;
	}

	protected Token fetchNext() throws XQueryException {
		return null;
	}

	@Override
	public final Token next() throws XQueryException {
		switch ( m_state ) {
		case STATE_OPEN_NORMAL: {
			Token token = fetchNext();
			if ( token == null ) {
				m_state = STATE_OPEN_DONE;
			}
			return token;
		}
		case STATE_OPEN_LOOKAHEAD:
			m_state = STATE_OPEN_NORMAL;
			return m_lookAhead;
		default:
			return null;
		}
	}

	@Override
	public final boolean hasNext() throws XQueryException {
		switch ( m_state ) {
		case STATE_OPEN_NORMAL: {
			Token token = fetchNext();
			if ( token == null ) {
				m_state = STATE_OPEN_DONE;
				return false;
			}
			// The token has already been taken from fetchNext, so it must be buffered for the
			// following next or peekNext call.
			m_state = STATE_OPEN_LOOKAHEAD;
			m_lookAhead = token;
		}
			break;
		case STATE_OPEN_LOOKAHEAD:
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * @see oracle.xml.xquery.xdbc.iterators.TokenIterator#peekNext()
	 */
	@Override
	public final Token peekNext() throws XQueryException {
		switch ( m_state ) {
		case STATE_OPEN_NORMAL: {
			Token token = fetchNext();
			if ( token == null ) {
				m_state = STATE_OPEN_DONE;
				return token;
			}
			m_state = STATE_OPEN_LOOKAHEAD;
			m_lookAhead = token;
			return token;
		}
		case STATE_OPEN_LOOKAHEAD:
			return m_lookAhead;
		default:
			return null;
		}
	}

	@Override
	public final void setName( String name ) {
		m_name = name;
	}

	@Override
	public final String getName() {
		if ( m_name == null ) {
			String name = getClass().getName();
			String s = name.substring( name.lastIndexOf( '.' ) + 1 );
			// For example, class ArrayIterator with identity hash 4242 gets the name
			// "ArrayIterator4242", which is then cached.
			m_name = s + System.identityHashCode( this );
		}
		return m_name;
	}

	@Override
	public final void skipToNextNode() throws XQueryException {
		// A buffered token is thrown away here, so the skip count depends on it. For an end token,
		// the current node is already closed and nothing more is read. For a nested begin token, a
		// child was entered, so one skip closes the child and another closes the current node.
		int count = 1;
		if ( m_state == STATE_OPEN_LOOKAHEAD ) {
			short kind = m_lookAhead.getKind();
			if ( Token.Kind.isEnd( kind ) ) {
				count = 0;
			} else if ( Token.Kind.isNested( kind ) ) {
				count = 2;
			}
			m_state = STATE_OPEN_NORMAL;
		}

		for ( int j = 0; j < count; j++ ) {
			doSkip();
		}
	}

	protected void doSkip() throws XQueryException {
		defaultSkipToNextNode();
	}

	protected final void defaultSkipToNextNode() throws XQueryException {
		// Depth starts at 1 for the node already entered. For example, the tokens begin, text,
		// end, end give depths 2, 2, 1, 0, so the loop stops after the fourth token.
		int depth = 1;
		while ( depth > 0 ) {
			short kind = next().getKind();
			if ( Token.Kind.isNested( kind ) ) {
				depth++;
			} else if ( Token.Kind.isEnd( kind ) ) {
				depth--;
			}
		}
	}

	@Override
	public void draw( Grapher grapher ) {
		grapher.node( getName() );
		grapher.attribute( getName(), "class", getClass().getName() );
	}

	@Override
	public String toString() {
		Grapher grapher = new SimplePlanGrapher();
		draw( grapher );
		grapher.close();
		return grapher.toString();
	}

	/**
     *  Skips the requested number of items from the Iterator
     *
     * @param  count                      The number of items to skip
     */
	@Override
	public void skipItems( long count ) throws XQueryException {
		GenericIterator.skipItems( this, count );
	}
}
