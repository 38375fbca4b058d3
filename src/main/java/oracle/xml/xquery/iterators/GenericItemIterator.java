package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Reads exactly one item of a delegate stream: a single token, or a node from its begin token to
 * its matching end token. The delegate is neither opened nor closed here; once the item has been
 * read the delegate stands at the next item.
 */
public class GenericItemIterator<T extends TokenIterator> implements TokenIterator {

    protected T m_delegate;

    /**
     * Nesting depth inside the item: 0 before its first token, above 0 inside a node, -1 once
     * the item has been read.
     */
    protected int m_count;

    private boolean m_open;
    private String m_name;

    public GenericItemIterator() {
    }

    public GenericItemIterator(T delegate) {
        m_delegate = delegate;
    }

    /**
     * Makes the next item of delegate the item to read.
     */
    public void bind(T delegate) {
        m_delegate = delegate;
        // bind and open reset the depth but never move the delegate.
        m_count = 0;
    }

    public void open() throws XQueryException {
        m_open = true;
        m_count = 0;
    }

    public boolean isOpen() {
        return m_open;
    }

    public void close() throws XQueryException {
        m_open = false;
    }

    public Token next() throws XQueryException {
        if (m_count == -1) {
            return null;
        }
        // A token that is neither nested nor an end leaves the depth at 0 and so is the whole
        // item. For begin, text, end the depth goes 1, 1, 0, and the end token closes the item.
        Token token = m_delegate.next();
        if (token == null) {
            // The end of the delegate also ends the item.
            m_count = -1;
            return null;
        }
        short kind = token.getKind();
        if (Token.Kind.isNested(kind)) {
            m_count++;
        } else if (Token.Kind.isEnd(kind)) {
            // An end token met at depth 0 drops the depth to -1 and ends the item as well.
            m_count--;
        }
        if (m_count == 0) {
            m_count = -1;
        }
        return token;
    }

    /**
     * Inside the item the next token of the item is the delegate's next token.
     */
    public Token peekNext() throws XQueryException {
        // At depth 0 this peeks the first token of the item.
        return m_count == -1 ? null : m_delegate.peekNext();
    }

    public boolean hasNext() throws XQueryException {
        return peekNext() != null;
    }

    /**
     * True once the whole item has been read.
     */
    public boolean isExhausted() {
        return m_count == -1;
    }

    /**
     * Reads the rest of the item, so that the delegate stands at the next one.
     */
    public void exhaust() throws XQueryException {
        while (next() != null) {
        }
    }

    /**
     * Skips one whole item of it.
     */
    @SuppressWarnings("unchecked")
    public void skipItem(TokenIterator it) throws XQueryException {
        // it must be a T; it stays the delegate afterwards.
        bind((T) it);
        exhaust();
    }

    /**
     * Skips the rest of the node the reader is in; at the top of the item, the rest of the item.
     */
    public void skipToNextNode() throws XQueryException {
        // At depth 0 the item's first token is not read yet, and at -1 exhaust returns at once.
        if (m_count <= 0) {
            exhaust();
            return;
        }
        // The delegate consumes the rest of the innermost open node with its end token, so the
        // depth drops by one; back at 0 the item is read.
        m_delegate.skipToNextNode();
        if (--m_count == 0) {
            m_count = -1;
        }
    }

    public void skipItems(long count) throws XQueryException {
        GenericIterator.skipItems(this, count);
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getName() {
        if (m_name == null) {
            m_name = "Item" + System.identityHashCode(this);
        }
        return m_name;
    }
}
