/*
 * Evaluates a quantified test, yielding one boolean token per opening. On the first fetch the
 * binder steps the variable through the sequence, the condition is evaluated for each binding, and
 * the loop stops at the first decisive result; the next fetch ends the stream.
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
 * some $v in seq satisfies cond: true as soon as cond holds for one binding of $v, false when
 * no binding makes it hold (an empty seq included).
 */
public class SomeIterator extends GenericIterator {

    protected final TokenIterator m_cond;
    protected final RTVariableBinder m_binder;
    private boolean m_done;

    public SomeIterator(Context context, Context staticContext, TokenIterator cond,
            RTVariableBinder binder) {
        super(context, staticContext);
        m_cond = cond;
        m_binder = binder;
    }

    /**
     * The value that, found for one binding, decides the whole expression.
     */
    protected boolean decisive() {
        // With false here, the loop stops at the first binding whose condition is false, and the
        // result is then false; otherwise it is true.
        return true;
    }

    public void open() throws XQueryException {
        super.open();
        m_done = false;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_done) {
            return null;
        }
        // Set before evaluating, so the result is returned once per opening.
        m_done = true;
        boolean decisive = decisive();
        boolean found = false;
        m_binder.open();
        try {
            while (!found && m_binder.next()) {
                found = IfThenElse.effectiveBooleanValue(this, m_cond) == decisive;
            }
        } finally {
            // Closing in finally releases the sequence even when evaluating the condition throws.
            m_binder.close();
        }
        // With decisive true and no match, found is false, so false == true gives false.
        return m_tokenFactory.createBoolean(found == decisive);
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        SomeIterator clone = new SomeIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_cond), m_binder.clone(ctx));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        m_binder.draw(g, getName());
        g.edge(getName(), m_cond.getName(), "satisfies", "");
        ((Drawable) m_cond).draw(g);
    }
}
