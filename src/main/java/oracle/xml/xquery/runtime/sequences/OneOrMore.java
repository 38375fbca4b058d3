package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that enforces an expression to deliver one item or more: the input is passed on
 * unchanged, and an empty input signals.
 */
public final class OneOrMore extends FirstOrderIterator {
    private boolean m_first;

    public OneOrMore(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
    }

    protected final void init() throws XQueryException {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
        // Reset on each open, so the emptiness check runs once per evaluation.
        m_first = true;
    }

    protected Token fetchNext() throws XQueryException {
        Token t = m_subIters[0].next();
        // Only the first token is checked; an empty input gives null here, and later tokens pass
        // straight through.
        if (m_first) {
            m_first = false;
            if (t == null)
                reportUserError(XQueryDynamicException.FN_ONE_OR_MORE_BAD_ARG);
        }
        return t;
    }
}
