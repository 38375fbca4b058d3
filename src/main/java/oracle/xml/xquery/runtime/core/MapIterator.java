/*
 * Each binder step binds the loop variable; the position variables are then bound and the return
 * expression is opened and drained. When expr runs out, it is closed and the binder advances to
 * the next item, until the binder has no more. m_inFunction records whether expr is open, which
 * both fetchNext and close rely on.
 */
package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * for $v at $i in seq return expr: for each item the binder binds to $v, the position
 * variables (if any) are bound to the 1-based position of the item and expr is streamed.
 */
public class MapIterator extends GenericIterator {

    private final TokenIterator m_function;
    private final RTVariableBinder m_binder;
    /**
     * May be null when the for clause has no at variable.
     */
    private final RTVariable[] m_positionVars;
    /**
     * The number of items bound so far in this run; the position of the current item.
     */
    private long m_position;
    /**
     * True exactly while m_function is open for the current item.
     */
    private boolean m_inFunction;

    public MapIterator(Context context, Context staticContext, TokenIterator function,
            RTVariableBinder binder, RTVariable[] positionVars) {
        super(context, staticContext);
        m_function = function;
        m_binder = binder;
        m_positionVars = positionVars;
    }

    public void open() throws XQueryException {
        super.open();
        m_binder.open();
        m_position = 0;
        m_inFunction = false;
    }

    protected Token fetchNext() throws XQueryException {
        // Looping lets an item whose return expression yields nothing be passed over instead of
        // ending the whole result.
        while (true) {
            if (m_inFunction) {
                Token t = m_function.next();
                if (t != null) {
                    return t;
                }
                // Closed before the binder advances, so the next open starts expr fresh for the
                // new item.
                m_function.close();
                m_inFunction = false;
            }
            // A false result from the binder means the input sequence is exhausted, which ends the
            // output.
            if (!m_binder.next()) {
                return null;
            }
            // Incremented before binding, so the first item gets 1, the second 2, and so on.
            m_position++;
            if (m_positionVars != null) {
                for (RTVariable pv : m_positionVars) {
                    // Each position variable gets a new one-item constant stream for every item.
                    pv.bind(new ConstantIterator(m_context, m_staticContext,
                            m_tokenFactory.createInteger(m_position)));
                }
            }
            m_function.open();
            m_inFunction = true;
        }
    }

    public void close() throws XQueryException {
        try {
            // expr is closed only when it is open, e.g. when the caller stops reading in the
            // middle of an item.
            if (m_inFunction) {
                m_function.close();
                m_inFunction = false;
            }
            m_binder.close();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        RTVariableBinder binder = m_binder.clone(ctx);
        // A null array stays null in the clone; otherwise the variables are mapped through the
        // context.
        RTVariable[] positionVars = (m_positionVars == null) ? null : ctx.getCloneFor(m_positionVars);
        MapIterator clone = new MapIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_function), binder, positionVars);
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        m_binder.draw(g, getName());
        g.edge(getName(), m_function.getName(), "return", "");
        ((Drawable) m_function).draw(g);
    }
}
