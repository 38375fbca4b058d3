package oracle.xml.xquery.iterators;

import java.lang.reflect.Constructor;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator of an operator applied to argument streams: open opens the arguments and then calls
 * init; close calls deinit and then closes the arguments.
 */
public abstract class FirstOrderIterator extends GenericIterator {

    /** The argument streams, one per parameter of the operator. */
    protected TokenIterator[] m_subIters;

    /** The operator this iterator implements. */
    protected Operator m_operator;

    protected FirstOrderIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext);
        // A null argument array becomes empty, so the loops here need no null check and the arity
        // is 0.
        m_subIters = subIters == null ? new TokenIterator[0] : subIters;
    }

    public Operator getOperator() {
        return m_operator;
    }

    public void setOperator(Operator operator) {
        m_operator = operator;
    }

    public TokenIterator[] getSubIterators() {
        return m_subIters;
    }

    public void setFrom(GenericIterator orig) {
        super.setFrom(orig);
        if (orig instanceof FirstOrderIterator) {
            // The operator is taken over only from another operator iterator; otherwise it stays
            // as it was.
            m_operator = ((FirstOrderIterator) orig).m_operator;
        }
    }

    /**
     * Sets up the state of one run; the arguments are open.
     */
    protected void init() throws XQueryException {
    }

    /**
     * Releases the state of one run; the arguments are still open.
     */
    protected void deinit() throws XQueryException {
    }

    public void open() throws XQueryException {
        super.open();
        for (TokenIterator it : m_subIters) {
            // Arguments are opened before init, so init may read them.
            it.open();
        }
        init();
    }

    public void close() throws XQueryException {
        try {
            // The finally closes the arguments and this iterator even when deinit throws.
            deinit();
        } finally {
            for (TokenIterator it : m_subIters) {
                it.close();
            }
            super.close();
        }
    }

    /**
     * Checks the number of arguments (debug runs only).
     */
    protected final void assertArity(int min, int max) {
        // Both bounds are inclusive: assertArity(1, 2) accepts one or two arguments.
        if (m_subIters.length < min || m_subIters.length > max) {
            throw new IllegalStateException(getName() + ": " + m_subIters.length
                    + " arguments, expected " + min + ".." + max);
        }
    }

    /**
     * Clones by the (Context, Context, TokenIterator[]) constructor every operator iterator has,
     * with cloned arguments.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        TokenIterator[] subs = ctx.getCloneFor(m_subIters);
        FirstOrderIterator clone;
        try {
            // getDeclaredConstructor finds only a constructor declared on the concrete class
            // itself. A subclass without one, or whose constructor throws, gives
            // CloneNotSupportedException with the cause attached.
            Constructor<? extends FirstOrderIterator> c = getClass()
                    .getDeclaredConstructor(Context.class, Context.class, TokenIterator[].class);
            // Lets protected and private constructors be called.
            c.setAccessible(true);
            // The copy runs in ctx's dynamic context but shares the static context.
            clone = c.newInstance(ctx.getContext(), m_staticContext, subs);
        } catch (Exception e) {
            CloneNotSupportedException ce = new CloneNotSupportedException(getClass().getName());
            ce.initCause(e);
            throw ce;
        }
        // Set before setFrom, which falls back to this iterator's factory only if the cloned one
        // is null.
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        for (int i = 0; i < m_subIters.length; i++) {
            // Edges are labelled by position: arg0, arg1 and so on.
            g.edge(getName(), m_subIters[i].getName(), "arg" + i, "");
            if (m_subIters[i] instanceof Drawable) {
                ((Drawable) m_subIters[i]).draw(g);
            }
        }
    }
}
