/*
 * Hands out resource closers per thread. A thread that calls createThreadLocalResourceCloser gets
 * its own HashResourceCloser, stored under the calling thread in a synchronized Hashtable, and
 * removeThreadLocalResourceCloser drops that entry. getResourceCloser looks up the calling
 * thread's closer, which is null when none exists, and passes it with the shared common closer to
 * Pair.coalesce.
 */
package oracle.xml.xquery.runtime.util;

import java.util.Hashtable;
import java.util.Map;

import oracle.xml.xquery.exceptions.XQueryWarningListener;
import oracle.xml.xquery.util.Pair;

public final class AsyncResourceCloserManager implements
        ResourceCloserManager
{
    private final ResourceCloser m_commonResourceCloser;
    private final Map<Thread,ResourceCloser> m_threadResourceClosers;
    private final XQueryWarningListener m_warningListener;

    public AsyncResourceCloserManager(XQueryWarningListener warningListener)
    {
        // Every closer made here uses the constructor's listener. A new HashResourceCloser starts
        // closed, so each one must be opened before it accepts registrations.
        m_commonResourceCloser = newResourceCloser(warningListener);
        m_threadResourceClosers = new Hashtable<Thread,ResourceCloser>();
        m_warningListener = warningListener;
    }

    @Override
    public ResourceCloser createThreadLocalResourceCloser()
    {
        ResourceCloser threadResourceCloser = newResourceCloser(m_warningListener);
        // put replaces any closer this thread created earlier, and the replaced closer is not
        // closed.
        m_threadResourceClosers.put(Thread.currentThread(), threadResourceCloser);
        return threadResourceCloser;
    }

    @Override
    public ResourceCloser removeThreadLocalResourceCloser()
    {
        return m_threadResourceClosers.remove(Thread.currentThread());
    }

    @Override
    public ResourceCloser getResourceCloser()
    {
        return Pair.coalesce(
                m_threadResourceClosers.get(Thread.currentThread()),
                m_commonResourceCloser);
    }

    private static ResourceCloser newResourceCloser(XQueryWarningListener warningListener)
    {
        return new HashResourceCloser(warningListener);
    }
}
