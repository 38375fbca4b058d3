package oracle.xml.xquery.runtime.concurrent;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Work that a {@link TaskExecutor} runs on another thread.
 */
public interface Callable
{
    /**
     * Does the work and returns its result.
     */
    Object call() throws XQueryException;
}
