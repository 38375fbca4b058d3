/*
 * Adapts a java.io.Closeable to CloseableResource so it can be registered with a resource closer.
 */
package oracle.xml.xquery.runtime.util;

import java.io.Closeable;
import java.io.IOException;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;

public final class IOCloseableResource implements CloseableResource
{
    private final Closeable m_closeable;

    public IOCloseableResource(Closeable closeable)
    {
        m_closeable = closeable;
    }

    public void close() throws XQueryException
    {
        try
        {
            m_closeable.close();
        }
        catch (IOException e)
        {
            // An IOException from close is rethrown wrapped as an EXTERNAL_EXCEPTION XQuery error.
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
        }
    }
}
