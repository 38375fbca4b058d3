package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator of a function whose result is at most one atomic token: execute computes it on the
 * first fetch; a null result is the empty sequence.
 */
public abstract class FunctionIterator extends FirstOrderIterator {

    private boolean m_done;

    protected FunctionIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException {
        // Reset on every open, so a reopened iterator computes its value again.
        m_done = false;
    }

    protected abstract Token execute() throws XQueryException;

    protected Token fetchNext() throws XQueryException {
        if (m_done) {
            return null;
        }
        // Set before execute, so after execute throws, a further fetch returns null instead of
        // computing again.
        m_done = true;
        return execute();
    }
}
