package oracle.xml.xquery.runtime.concurrent;

/**
 * Supplies the executor on which a query runs asynchronous work (the
 * time-limited evaluation of the failover functions).
 */
public interface ThreadManagementProvider
{
    /** Returns the executor, or null if the extension runs no threads. */
    TaskExecutor getTaskExecutor();
}
