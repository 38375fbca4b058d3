package oracle.xml.xquery.runtime.concurrent;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.xdbc.Context;

/**
 * Checks for operators that evaluate part of a query on another thread.
 */
public final class Async
{
    /**
     * No instances: the class only holds static checks.
     */
    private Async()
    {
    }

    /**
     * Throws ASYNC_NOT_ENABLED at the given location unless asynchronous
     * evaluation is enabled in the given context (connection property
     * http://xmlns.oracle.com/xdk/xquery/enable-async).
     */
    public static void ensureAsyncEnabled(Context context, XQuerySourceLocation location)
        throws XQueryException
    {
        if (!context.getEnableAsync())
        {
            // The error carries the caller's source location, so it points at the asynchronous
            // operator in the query.
            throw XQuerySystemException.ASYNC_NOT_ENABLED.create(location);
        }
    }
}
