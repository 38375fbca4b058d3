package oracle.xml.xquery.runtime.concurrent;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Handle on work scheduled with a {@link TaskExecutor}.
 */
public interface Task
{
    /**
     * Waits until the work has finished and returns its result. If the work
     * ended with an exception, that exception is thrown here.
     * 
     * @throws InterruptedException
     *             if the waiting thread is interrupted
     */
    Object getResult() throws XQueryException, InterruptedException;
}
