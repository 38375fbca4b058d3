/*
 * Implements the pull protocol for subclasses that keep their own position: next returns fetchNext
 * directly with no buffering, so peekNext and hasNext must answer without consuming anything; open
 * and close only flip a flag, and skipping reuses GenericIterator's static helpers over this
 * iterator's own next.
 */
package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;

/**
 * Base of the iterators that keep no lookahead of their own: next hands out fetchNext directly,
 * and a subclass answers peekNext and hasNext from its own position.
 */
public abstract class LegacyGenericIterator extends AbstractIterator implements TokenCreatingIterator {

    /**
     * Only isOpen reads this flag; next does not check it.
     */
    private boolean m_open;

    protected TokenFactory m_tokenFactory;

    protected LegacyGenericIterator(Context context, Context staticContext) {
        super(context, staticContext);
    }

    public void setTokenFactory(TokenFactory tf) {
        m_tokenFactory = tf;
    }

    public abstract Token fetchNext() throws XQueryException;

    public abstract Token peekNext() throws XQueryException;

    public abstract boolean hasNext() throws XQueryException;

    public void open() throws XQueryException {
        m_open = true;
    }

    public void close() throws XQueryException {
        m_open = false;
    }

    public boolean isOpen() {
        return m_open;
    }

    public Token next() throws XQueryException {
        return fetchNext();
    }

    public void skipToNextNode() throws XQueryException {
        doSkip();
    }

    /**
     * Reads tokens via next from depth 1 until end tokens reach 0, e.g. begin, end, end stops
     * after the third; subclasses may override for faster skipping.
     */
    public void doSkip() throws XQueryException {
        GenericIterator.defaultSkipToNextNode(this);
    }

    /**
     * Each nested begin token is followed by skipToNextNode, so a whole node counts as one item.
     */
    public void skipItems(long count) throws XQueryException {
        GenericIterator.skipItems(this, count);
    }
}
