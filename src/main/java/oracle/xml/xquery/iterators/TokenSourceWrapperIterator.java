package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.iterators.TokenSource;

/**
 * Gives a plain token source, such as an application's value for an external variable, the
 * iterator protocol.
 */
public class TokenSourceWrapperIterator extends GenericIterator {

    private final TokenSource m_source;

    public TokenSourceWrapperIterator(Context context, Context staticContext, TokenSource source) {
        super(context, staticContext);
        m_source = source;
    }

    public void open() throws XQueryException {
        // The iterator opens first and the source second. close undoes these steps in reverse
        // order.
        super.open();
        m_source.open();
    }

    protected Token fetchNext() throws XQueryException {
        // Each token of the source, including whatever ends it, is passed on as it is.
        return m_source.next();
    }

    public void close() throws XQueryException {
        // A source is closed only if this iterator was opened, so closing an iterator that was
        // never opened leaves the source alone.
        if (isOpen()) {
            m_source.close();
        }
        super.close();
    }

    /**
     * The copy reads the same source, which cannot be copied.
     */
    public TokenIterator clone(CloningContext ctx) {
        // The copy takes the runtime context of the cloning context but keeps this static context.
        // setFrom then copies this iterator's state.
        TokenSourceWrapperIterator clone =
                new TokenSourceWrapperIterator(ctx.getContext(), m_staticContext, m_source);
        clone.setFrom(this);
        return clone;
    }
}
