/*
 * The binder is opened and advanced exactly once in open, binding the variable before the return
 * expression is opened, so every token of expr is read with that value. Reads and skips are
 * forwarded to expr; close shuts expr before the binder.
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
 * let $v := seq return expr: binds the variable once per run, then streams expr.
 */
public class LetIterator extends GenericIterator {

    private final TokenIterator m_expr;
    private final RTVariableBinder m_binder;

    public LetIterator(Context context, Context staticContext, TokenIterator expr,
            RTVariableBinder binder) {
        super(context, staticContext);
        m_expr = expr;
        m_binder = binder;
    }

    public void open() throws XQueryException {
        super.open();
        // The binder's next is called once and its result ignored: a let binds exactly one value
        // per run.
        m_binder.open();
        m_binder.next();
        // expr is opened only after the variable is bound, so its reads see the new value.
        m_expr.open();
    }

    protected Token fetchNext() throws XQueryException {
        return m_expr.next();
    }

    protected void doSkip() throws XQueryException {
        m_expr.skipToNextNode();
    }

    public void close() throws XQueryException {
        try {
            // expr is closed before the binder, while the variable it reads is still bound.
            m_expr.close();
            m_binder.close();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // The binder clones itself with the context rather than being looked up with getCloneFor.
        RTVariableBinder binder = m_binder.clone(ctx);
        LetIterator clone = new LetIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_expr), binder);
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        m_binder.draw(g, getName());
        g.edge(getName(), m_expr.getName(), "return", "");
        ((Drawable) m_expr).draw(g);
    }
}
