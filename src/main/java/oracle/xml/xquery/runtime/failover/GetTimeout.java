package oracle.xml.xquery.runtime.failover;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.querycide.TimeoutFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The time limit of the running query in milliseconds, 0 when it has none; the optimizer hands it
 * to the operators that wait on outside sources (fn:doc, fn:collection, SQL) where no
 * fn-bea:timeout around them sets a limit of its own.
 */
public class GetTimeout extends FunctionIterator {

    public GetTimeout(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected Token execute() throws XQueryException {
        // Without a timeout factory the query has no limit, and the result is 0.
        TimeoutFactory timeout = m_context.getTimeout();
        // the statement sets the limit in seconds
        long millis = timeout == null ? 0L : timeout.getTimeout() * 1000L;
        // The product is computed as a long because of 1000L, so 30 seconds gives 30000.
        return m_tokenFactory.createInteger(millis);
    }
}
