package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.iterators.AbstractIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The empty sequence. It has no state, so the one instance serves every user, opened or not.
 */
public final class EmptyIterator extends AbstractIterator {

    public static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
        super.setName("EmptyIterator");
    }

    public void open() {
    }

    /**
     * Always reports open, so callers can call next or close without opening it first.
     */
    public boolean isOpen() {
        return true;
    }

    public Token next() {
        return null;
    }

    public boolean hasNext() {
        return false;
    }

    public Token peekNext() {
        return null;
    }

    public void skipToNextNode() {
    }

    public void skipItems(long count) {
    }

    public void close() {
    }

    /** The shared instance keeps its name. */
    public void setName(String name) {
    }

    public TokenIterator clone(CloningContext ctx) {
        // Cloning returns the shared instance, since there is no state to copy.
        return this;
    }
}
