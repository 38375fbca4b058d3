/*
 * Answers whether the single argument sequence has any item by pulling at most one token from it
 * and wrapping the outcome in a boolean token.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that returns true if a sequence is not empty.
 */
public class Exists extends FunctionIterator {
    public Exists(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
    }

    /**
     * Performs initialization.
     */
    protected final void init() throws XQueryException {
        super.init();

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }

    }

    protected final Token execute() throws XQueryException {
        // Only the first token is read and the rest of the input is left unconsumed, so a long
        // input still answers true at once.
        return m_tokenFactory.createBoolean(m_subIters[0].next() != null);
    }
}
