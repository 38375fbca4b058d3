package oracle.xml.xquery.runtime.concurrent;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

/**
 * Runs work on threads that a product extension manages.
 */
public interface TaskExecutor
{
    /**
     * Starts the given work on another thread and returns its handle at once.
     * 
     * @param callable
     *            the work
     * @param timeout
     *            the time in milliseconds the caller will wait for it; an
     *            executor may use it to choose or limit a thread
     * @param context
     *            the dynamic context of the query the work belongs to
     */
    Task scheduleTask(Callable callable, int timeout, Context context) throws XQueryException;
}
