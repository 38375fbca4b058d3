/*
 * Open only resets the chosen branch; the condition is evaluated lazily on the first fetch, so an
 * iterator that is opened and closed unread evaluates nothing. Every later fetch and skip goes to
 * the branch picked then. The static effectiveBooleanValue helper is used here and can serve other
 * iterators, reporting errors at their source location.
 */
package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.logic.BoolEffValue;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * if (cond) then a else b: the effective boolean value of cond picks the branch on the first
 * fetch; only the branch taken is opened.
 */
public class IfThenElse extends GenericIterator {

    private final TokenIterator m_if;
    private final TokenIterator m_then;
    private final TokenIterator m_else;
    /**
     * Null until the first fetch after open; afterwards the opened branch that all reads use.
     */
    private TokenIterator m_branch;

    public IfThenElse(Context context, Context staticContext, TokenIterator cond,
            TokenIterator thenIter, TokenIterator elseIter) {
        super(context, staticContext);
        m_if = cond;
        m_then = thenIter;
        m_else = elseIter;
    }

    public void open() throws XQueryException {
        super.open();
        // Clearing the branch makes a reopened iterator evaluate the condition again.
        m_branch = null;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_branch == null) {
            // For example an empty condition has effective boolean value false, so the else branch
            // is taken.
            m_branch = effectiveBooleanValue(this, m_if) ? m_then : m_else;
            m_branch.open();
        }
        return m_branch.next();
    }

    protected void doSkip() throws XQueryException {
        // Assumes a fetch has already chosen the branch; m_branch is null until then.
        m_branch.skipToNextNode();
    }

    public void close() throws XQueryException {
        try {
            // When nothing was fetched neither branch was opened, so neither is closed.
            if (m_branch != null) {
                m_branch.close();
                m_branch = null;
            }
        } finally {
            super.close();
        }
    }

    /**
     * Opens cond, takes its effective boolean value, closes it; errors point at owner's source
     * location.
     */
    public static boolean effectiveBooleanValue(GenericIterator owner, TokenIterator cond)
            throws XQueryException {
        // A fresh evaluator with no sub-iterators, used only through exec on cond.
        BoolEffValue ebv = new BoolEffValue(owner.getContext(), owner.getStaticContext(),
                new TokenIterator[0]);
        ebv.setSourceLocation(owner.getSourceLocation());
        // cond is opened and closed here, so callers must pass it unopened; the finally closes it
        // even when evaluation fails.
        cond.open();
        try {
            return ((BooleanToken) ebv.exec(cond)).getBooleanValue();
        } finally {
            cond.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // All three sub-iterators are cloned through the context, so the clone never shares
        // streams with this one.
        IfThenElse clone = new IfThenElse(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_if), ctx.getCloneFor(m_then), ctx.getCloneFor(m_else));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_if.getName(), "if", "");
        ((Drawable) m_if).draw(g);
        g.edge(getName(), m_then.getName(), "then", "");
        ((Drawable) m_then).draw(g);
        g.edge(getName(), m_else.getName(), "else", "");
        ((Drawable) m_else).draw(g);
    }
}
