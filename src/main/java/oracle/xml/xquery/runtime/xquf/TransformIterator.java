/*
 * Runs a copy-modify-return expression in two phases. The first fetchNext calls transform, which
 * stores each copy source in a new AdvMutableSource and binds the copy variables to it. It then
 * collects the update primitives of the modify expression, checks that their targets are in those
 * stores, and merges and applies them through MergeUpdatesIterator and ApplyUpdatesIterator. Only
 * then is the return expression opened and streamed. m_returnOpen links fetchNext and close so
 * that the return expression is closed only if it was opened.
 */
package oracle.xml.xquery.runtime.xquf;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * copy $v := seq, ... modify update return result: each copy variable is bound to a copy of its
 * node (the source must be one node, XUTY0013) in a store of its own; the update expression is
 * evaluated and its pending updates, which may only change the copies (XUDY0014), are applied;
 * then the result expression is delivered.
 */
public class TransformIterator extends GenericIterator {

    /** A copy clause: the source and the references of its variable. */
    public static final class Binding {
        final TokenIterator m_sequence;
        /**
         * Every reference to one copy variable; all are bound to the same stored copy.
         */
        final RTVariable[] m_vars;

        public Binding(TokenIterator sequence, RTVariable[] vars) {
            m_sequence = sequence;
            m_vars = vars;
        }
    }

    private final List<Binding> m_bindings;
    private final TokenIterator m_update;
    private final TokenIterator m_return;
    /**
     * True from the end of transform until close, which marks the return expression as open.
     */
    private boolean m_returnOpen;

    public TransformIterator(Context context, Context staticContext, List<Binding> bindings,
            TokenIterator update, TokenIterator result) {
        super(context, staticContext);
        m_bindings = bindings;
        m_update = update;
        m_return = result;
    }

    public void open() throws XQueryException {
        super.open();
        m_returnOpen = false;
    }

    protected Token fetchNext() throws XQueryException {
        // The whole transformation runs before the first result item; later calls only pull from
        // the return expression.
        if (!m_returnOpen) {
            transform();
            m_return.open();
            m_returnOpen = true;
        }
        return m_return.next();
    }

    private void transform() throws XQueryException {
        DataSourceIdManager mgr = m_context.getDataSourceIdManager();
        List<AdvMutableSource> copies = new ArrayList<AdvMutableSource>(m_bindings.size());
        for (Binding b : m_bindings) {
            AdvMutableSource copy = new AdvMutableSource(mgr);
            // A fresh mutable store per binding keeps the copies apart and gives each one a data
            // source that the target check can find.
            TokenBuffer stored = AbstractStore.storeSequence(b.m_sequence, copy, true);
            // Exactly one item, and that a node, is allowed: an empty source or two items raise
            // XUTY0013.
            if (stored.size() != 1 || !Token.Kind.isNode(stored.get(0))) {
                reportUserError(XQueryUpdateException.XUTY0013);
            }
            copies.add(copy);
            for (RTVariable var : b.m_vars) {
                // Each reference gets its own iterator over the one stored buffer, so they read
                // the same copy independently.
                var.bind(stored.iterator());
            }
        }
        TokenBuffer pul = new TokenBuffer();
        m_update.open();
        try {
            Token t;
            while ((t = m_update.next()) != null) {
                // Tokens that are not update primitives are dropped; only primitives form the
                // pending list.
                if (Token.Kind.isUpdatePrimitive(t)) {
                    // A primitive without a target, or one whose target lies outside the stores
                    // made above (an original node, for example), raises XUDY0014.
                    if (!(t instanceof TargetUpdatePrimitiveToken)
                            || !copies.contains(((TargetUpdatePrimitiveToken) t).getTarget().getDataSource())) {
                        reportUserError(XQueryUpdateException.XUDY0014);
                    }
                    pul.add(t);
                }
            }
        } finally {
            m_update.close();
        }
        // With no pending updates, merging and applying are skipped and the copies stay as stored.
        if (!pul.isEmpty()) {
            MergeUpdatesIterator merge = new MergeUpdatesIterator(m_context, m_staticContext,
                    new TokenIterator[] { pul.iterator() });
            merge.setSourceLocation(m_sourceLoc);
            ApplyUpdatesIterator apply = new ApplyUpdatesIterator(m_context, m_staticContext,
                    new TokenIterator[] { merge });
            apply.setSourceLocation(m_sourceLoc);
            apply.open();
            // Draining the apply iterator is what performs the updates; the tokens it delivers are
            // discarded.
            while (apply.next() != null) {
            }
            apply.close();
        }
    }

    /**
     * The flag is cleared before closing, so a second close does not close the return expression
     * again.
     */
    public void close() throws XQueryException {
        if (m_returnOpen) {
            m_returnOpen = false;
            m_return.close();
        }
        super.close();
    }

    /**
     * Each binding is rebuilt from the cloned source and variables, so a clone never shares
     * children with this iterator.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        List<Binding> bindings = new ArrayList<Binding>(m_bindings.size());
        for (Binding b : m_bindings) {
            bindings.add(new Binding(ctx.getCloneFor(b.m_sequence), ctx.getCloneFor(b.m_vars)));
        }
        TransformIterator clone = new TransformIterator(ctx.getContext(), m_staticContext,
                bindings, ctx.getCloneFor(m_update), ctx.getCloneFor(m_return));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        for (Binding b : m_bindings) {
            g.edge(getName(), b.m_sequence.getName(), "copy", "");
            ((Drawable) b.m_sequence).draw(g);
        }
        g.edge(getName(), m_update.getName(), "modify", "");
        ((Drawable) m_update).draw(g);
        g.edge(getName(), m_return.getName(), "return", "");
        ((Drawable) m_return).draw(g);
    }
}
