/*
 * Gives one token per open. The first fetchNext returns m_value and sets m_delivered, and later
 * calls return null; a null value therefore makes the stream empty. setValue replaces the token
 * that the next delivery returns.
 */
package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A stream of one token, given up front; a null value is the empty sequence. The value can be
 * changed between runs.
 */
public class ConstantIterator extends GenericIterator {

    private Token m_value;
    /**
     * Cleared by open, so each run delivers the value again.
     */
    private boolean m_delivered;

    public ConstantIterator(Token value) {
        m_value = value;
    }

    public ConstantIterator(Context context, Context staticContext, Token value) {
        super(context, staticContext);
        m_value = value;
    }

    /**
     * A change made after the value was delivered in a run shows only after the iterator is opened
     * again.
     */
    public void setValue(Token value) {
        m_value = value;
    }

    public void open() throws XQueryException {
        super.open();
        m_delivered = false;
    }

    protected Token fetchNext() {
        if (m_delivered) {
            return null;
        }
        m_delivered = true;
        return m_value;
    }

    public TokenIterator clone(CloningContext ctx) {
        // The clone holds the same token object, not a copy.
        ConstantIterator clone = new ConstantIterator(ctx.getContext(), m_staticContext, m_value);
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.attribute(getName(), "value", String.valueOf(m_value));
    }
}
