package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.querycide.TimeoutFactory;
import oracle.xml.xquery.runtime.querycide.TimeoutTask;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

/**
 * Runs the plan of a query: opening it begins a resource scope and fixes the query's current
 * time, grants the allowance its memory-consuming operators need and audits the evaluation;
 * closing it ends the scope. The static forms serve callers that run a plan without a wrapper.
 */
public class QueryIterator extends ExecutionWrapper {

    private final int m_numMemoryConsumingOperators;

    public QueryIterator(Context context, Context staticContext, TokenIterator root,
            int numMemoryConsumingOperators) {
        super(context, staticContext, root);
        m_numMemoryConsumingOperators = numMemoryConsumingOperators;
    }

    /**
     * Begins a scope of resourceCloser, opening it first if it is closed.
     */
    public static void beginResourceScope(ResourceCloser resourceCloser) throws XQuerySystemException {
        // Checking isClosed and then opening or nesting must happen under one lock, so that two
        // runs sharing this closer cannot both find it closed and both open it.
        synchronized (resourceCloser) {
            if (resourceCloser.isClosed()) {
                // A closed closer is opened instead of being given a nested scope.
                resourceCloser.open(true);
            } else {
                resourceCloser.beginScope();
            }
        }
    }

    /**
     * Ends the current scope of resourceCloser, releasing what was registered in it.
     */
    public static void endResourceScope(ResourceCloser resourceCloser) {
        resourceCloser.endScope();
    }

    /**
     * Prepares context for a run: the current time of the query is taken anew, and its timeout,
     * if any, starts (the task is cancelled when the current resource scope ends).
     */
    public static void openContext(Context context) throws XQueryException {
        context.setCurrentTime();
        TimeoutFactory timeout = context.getTimeout();
        if (timeout != null) {
            TimeoutTask task = timeout.createTimeoutTask();
            // The task is registered with the scope before it is scheduled, so the scope already
            // owns it when it can fire.
            context.getResourceCloser().registerResource(task);
            // The timeout is in seconds and the delay is in milliseconds: 30 gives 30000. The
            // 1000L makes the product long, so a large timeout cannot overflow int.
            XDBCConnection.getTimer().schedule(task, timeout.getTimeout() * 1000L);
        }
    }

    protected void beginResourceScope() throws XQueryException {
        beginResourceScope(m_resourceCloser);
    }

    protected void preOpen() throws XQueryException {
        // The time and the timeout are set up before the allowance is requested and before the
        // open is audited.
        openContext(m_context);
        requestAllowance(m_numMemoryConsumingOperators);
        auditOpen();
    }

    protected void endResourceScope() {
        endResourceScope(m_resourceCloser);
    }

    protected void postClose() {
        auditClose();
    }

    /**
     * The copy runs in the context of cc, not in this iterator's context.
     */
    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        Context context = cc.getContext();
        QueryIterator clone = new QueryIterator(context, m_staticContext, cc.getCloneFor(m_root),
                m_numMemoryConsumingOperators);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        // The copy is registered with the terminator of its own context, so terminating that
        // context also reaches the copy.
        context.getQueryTerminator().register(clone);
        return clone;
    }
}
