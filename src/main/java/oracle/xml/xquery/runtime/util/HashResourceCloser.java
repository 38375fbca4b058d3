/*
 * Tracks resources and close callbacks for a query run and releases them in nested scopes. Two
 * parallel stacks of deques hold CloseableResources and QuerySynchronizations: beginScope pushes a
 * new innermost scope on the front, CURRENT means that front scope and ROOT the back, outermost
 * one. Ending a scope notifies its synchronizations before closing its resources, and close does
 * this for every scope while marking the closer closed. Instances start closed, so open must be
 * called first; registering on a closed closer closes the item at once and throws. Every public
 * method that changes state is synchronized on the instance.
 */
package oracle.xml.xquery.runtime.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Queue;

import oracle.xml.xquery.exceptions.XQueryDynamicWarning;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryWarningListener;

/**
 * 
 * A synchronized implementation of ResourceCloserManager which uses an
 * {@link ArrayDeque} to manage scoped resources and synchronizations.
 *
 */
public final class HashResourceCloser implements ResourceCloser,ResourceCloserManager
{
    /**
     * May be null; errors raised while closing are then dropped without a warning.
     */
    private final XQueryWarningListener m_warningListener;
    /**
     * A stack of scopes with the innermost first; inside each scope the newest item is first,
     * because both levels use push.
     */
    private final Deque<Deque<CloseableResource>> m_resources;
    private final Deque<Deque<QuerySynchronization>> m_synchronizations;
    /**
     * Volatile so that isClosed, which takes no lock, sees the latest value written by other
     * threads.
     */
    private volatile boolean m_closed;

    public HashResourceCloser()
    {
        this(null);
    }

    public HashResourceCloser(XQueryWarningListener warningListener)
    {
        m_warningListener = warningListener;
        m_resources = new ArrayDeque<Deque<CloseableResource>>(1);
        m_synchronizations = new ArrayDeque<Deque<QuerySynchronization>>(1);
        // The closer stays closed until open is called, so registering on a fresh instance closes
        // the item and throws CLOSED.
        m_closed = true;
    }

    public void open()
    {
        open(false);
    }

    public synchronized void open(boolean beginScope)
    {
        if (!isClosed())
        {
            throw new IllegalStateException("Already open");
        }

        m_closed = false;
        // Clearing discards the empty scope deques that an earlier close leaves behind, so a
        // reopened closer starts with no scopes.
        m_resources.clear();
        m_synchronizations.clear();

        // With no scope the stacks are empty and getInScopeItemsView returns null, so a scope must
        // be begun, here or by beginScope, before anything is registered.
        if (beginScope)
        {
            beginScopeInternal();
        }
    }
    
    public synchronized void beginScope() throws XQuerySystemException
    {
        if (isClosed())
        {
            throw closedException();
        }
        beginScopeInternal();
    }

    private void beginScopeInternal()
    {
        m_resources.push(new ArrayDeque<CloseableResource>(4));
        m_synchronizations.push(new ArrayDeque<QuerySynchronization>(4));
    }

    private void endScopeInternal()
    {
        // Synchronizations in the scope are notified before its resources are closed. poll removes
        // the innermost scope; on an empty stack it yields null, which the drain methods ignore.
        drainAndCloseSynchronizations(m_synchronizations.poll());
        drainAndCloseResources(m_resources.poll());
    }

    public synchronized void endScope()
    {
        endScopeInternal();
    }

    public void close()
    {
        close(false);
    }

    public synchronized void close(boolean closeScope)
    {
        if (closeScope)
        {
            // The innermost scope is ended even when the closer is already closed, because this
            // runs before the early return; a second close does nothing else.
            endScopeInternal();
        }

        if (isClosed())
          return;

        m_closed = true;
        // Synchronizations still pending in open scopes are notified first, then resources are
        // drained. The empty scope deques stay on the stack.
        for (Deque<QuerySynchronization> ss : m_synchronizations)
        {
            drainAndCloseSynchronizations(ss);
        }
        for (Deque<CloseableResource> rs : m_resources)
        {
            drainAndCloseResources(rs);
        }
    }

    public boolean isClosed()
    {
        return m_closed;
    }

    /*
     * ResourceCloser calls
     */
    
    public void registerResource(CloseableResource resource)
            throws XQuerySystemException
    {
        registerResource(resource, Scope.CURRENT);
    }
    
    public synchronized void registerResource(
            CloseableResource resource, Scope scope)
    throws XQuerySystemException
    {
        if (isClosed())
        {
            // The rejected resource is still closed, so it does not stay open without being
            // registered anywhere.
            closeResourceInternal(resource);
            throw closedException();
        }

        // Example: after open(true) and beginScope, ROOT is the first scope and CURRENT the
        // second. Registering A and then B in CURRENT and calling endScope closes B first, then A.
        getInScopeItemsView(m_resources,scope).push(resource);
    }
    
    public void registerResource(CloseableResource[] resources)
            throws XQuerySystemException
    {
        registerResource(resources, Scope.CURRENT);
    }
    
    public synchronized void registerResource(
            CloseableResource[] resources, Scope scope)
    throws XQuerySystemException
    {
        if (isClosed())
        {
            // Every element is closed before the single exception is thrown.
            for (CloseableResource resource : resources)
            {
                closeResourceInternal(resource);
            }
            throw closedException();
        }

        Deque<CloseableResource> resourceList = getInScopeItemsView(m_resources,scope);

        for (CloseableResource resource : resources)
        {
            // Elements are pushed in array order, so the last array element is the first one
            // closed.
            resourceList.push(resource);
        }
    }
    
    public void registerSynchronization(QuerySynchronization sync)
            throws XQuerySystemException
    {
        registerSynchronization(sync, Scope.CURRENT);
    }

    public synchronized void registerSynchronization(
            QuerySynchronization sync, Scope scope)
    throws XQuerySystemException
    {
        if (isClosed())
        {
            closeSynchronizationInternal(sync);
            throw closedException();
        }

        getInScopeItemsView(m_synchronizations,scope).push(sync);
    }
    
    public void registerSynchronization(QuerySynchronization[] syncs)
            throws XQuerySystemException
    {
        registerSynchronization(syncs, Scope.CURRENT);
    }
    
    public synchronized void registerSynchronization(
            QuerySynchronization[] syncs, Scope scope)
    throws XQuerySystemException
    {
        if (isClosed())
        {
            for (QuerySynchronization sync : syncs)
            {
                closeSynchronizationInternal(sync);
            }
            throw closedException();
        }

        Deque<QuerySynchronization> syncList = getInScopeItemsView(m_synchronizations,scope);

        for (QuerySynchronization sync : syncs)
        {
            syncList.push(sync);
        }
    }
    
    public void deregisterResource(CloseableResource resource)
    {
        deregisterResource(resource, Scope.CURRENT);
    }
    
    public synchronized void deregisterResource(
            CloseableResource resource, Scope scope)
    {
        // After close all scopes are already drained, so there is nothing left to remove.
        if (isClosed())
          return;

        removeInScopeItem(m_resources, scope, resource);
    }
    
    public void deregisterResource(CloseableResource[] resources)
    {
        deregisterResource(resources, Scope.CURRENT);
    }
    
    public synchronized void deregisterResource(
            CloseableResource[] resources, Scope scope)
    {
        if (isClosed())
          return;

        removeInScopeItems(m_resources, scope, resources);
    }
    
    public void deregisterSynchronization(QuerySynchronization sync)
    {
        deregisterSynchronization(sync, Scope.CURRENT);
    }
    
    public synchronized void deregisterSynchronization(
            QuerySynchronization sync, Scope scope)
    {
        if (isClosed())
          return;

        removeInScopeItem(m_synchronizations, scope, sync);
    }
    
    public void deregisterSynchronization(QuerySynchronization[] syncs)
    {
        deregisterSynchronization(syncs, Scope.CURRENT);
    }
    
    public synchronized void deregisterSynchronization(
            QuerySynchronization[] syncs, Scope scope)
    {
        if (isClosed())
          return;

        removeInScopeItems(m_synchronizations, scope, syncs);
    }
    
    public void closeResource(CloseableResource resource)
    {
        closeResource(resource, Scope.CURRENT);
    }
    
    public void closeResource(CloseableResource resource, Scope scope)
    {
        // The resource is closed even if it was never registered in this scope, and a failure only
        // becomes a warning, so deregistering still follows. This method takes no lock itself;
        // only the deregister step is synchronized.
        closeResourceInternal(resource);
        deregisterResource(resource, scope);
    }
    
    public void closeResource(CloseableResource[] resources)
    {
        closeResource(resources, Scope.CURRENT);
    }
    
    public void closeResource(CloseableResource[] resources, Scope scope)
    {
        for (CloseableResource resource : resources)
        {
            closeResourceInternal(resource);
        }
        deregisterResource(resources, scope);
    }
    
    public void closeSynchronization(QuerySynchronization sync)
    {
        closeSynchronization(sync, Scope.CURRENT);
    }
    
    public void closeSynchronization(QuerySynchronization sync, Scope scope)
    {
        // Same order as closeResource: the callback is notified first, then its registration is
        // dropped.
        closeSynchronizationInternal(sync);
        deregisterSynchronization(sync, scope);
    }
    
    public void closeSynchronization(QuerySynchronization[] syncs)
    {
        closeSynchronization(syncs, Scope.CURRENT);
    }
    
    public void closeSynchronization(QuerySynchronization[] syncs, Scope scope)
    {
        for (QuerySynchronization sync : syncs)
        {
            closeSynchronizationInternal(sync);
        }

        deregisterSynchronization(syncs, scope);
    }
    
    public <T extends CloseableResource> T getResourceByClass(Class<T> type)
            throws XQuerySystemException
    {
        return getResourceByClass(type, Scope.CURRENT);
    }
    
    public synchronized <T extends CloseableResource> T getResourceByClass(
            Class<T> type, Scope scope)
    throws XQuerySystemException
    {
        return getInScopeItemByClass(m_resources, scope, type);
    }
    
    public <T extends QuerySynchronization> T getSynchronizationByClass(
            Class<T> type)
    throws XQuerySystemException
    {
        return getSynchronizationByClass(type, Scope.CURRENT);
    }
    
    public synchronized <T extends QuerySynchronization> T getSynchronizationByClass(
            Class<T> type, Scope scope)
    throws XQuerySystemException
    {
        return getInScopeItemByClass(m_synchronizations, scope, type);
    }

    /*
     * Delegation calls to manage in-scope resources/synchronizations.
     */
    
    private <T> Deque<T> getInScopeItemsView(
            Deque<Deque<T>> itemList, Scope scope)
    {
        switch (scope)
        {
            case ROOT:
                // peekLast gives the outermost scope, the first one pushed; peekFirst gives the
                // innermost, most recently begun scope.
                return itemList.peekLast();
            case CURRENT:
                return itemList.peekFirst();
            // insert more cases here if the scope enum gets any additional elements
            default:
                throw new IllegalArgumentException(String.valueOf(scope));
        }
    }

    private <C,S extends C> S getInScopeItemByClass(
            Deque<Deque<C>> itemList, Scope scope, Class<S> type)
    throws XQuerySystemException
    {
        if (isClosed())
        {
            // Lookups on a closed closer throw CLOSED instead of returning null.
            throw closedException();
        }

        // The scope is scanned newest first, so the most recently registered instance of type
        // wins; the result is null if nothing matches.
        for (C item : getInScopeItemsView(itemList,scope))
        {
            if (type.isInstance(item))
            {
                return type.cast(item);
            }
        }

        return null;
    }

    private <T> void removeInScopeItem(
          Deque<Deque<T>> itemList, Scope scope, T item)
    {
        // Deque.remove deletes only the first equal entry, so an item registered twice needs two
        // deregistrations; an absent item is ignored.
        getInScopeItemsView(itemList, scope).remove(item);
    }

    private <T> void removeInScopeItems(
            Deque<Deque<T>> itemList, Scope scope, T[] items)
    {
        Deque<T> itemDeque = getInScopeItemsView(itemList, scope);
        for (T item : items)
        {
            itemDeque.remove(item);
        }
    }

    /*
     * Closing/draining logic
     */
    
    private void drainAndCloseResources(Queue<CloseableResource> resourceQueue)
    {
        if (resourceQueue == null)
            return;

        CloseableResource r;
        // poll empties the deque as it goes, so each entry is handled once and the scope deque is
        // left empty.
        while ((r = resourceQueue.poll()) != null)
        {
            closeResourceInternal(r);
        }
    }

    private void closeResourceInternal(CloseableResource resource)
    {
        try
        {
            // Only XQueryException and RuntimeException are caught and turned into warnings, so
            // one failing resource does not stop the rest of a drain; Errors still propagate.
            resource.close();
        }
        catch (XQueryException qe)
        {
            warning(qe);
        }
        catch (RuntimeException re)
        {
            warning(re);
        }
    }

    private void drainAndCloseSynchronizations(Queue<QuerySynchronization> syncQueue)
    {
        if (syncQueue == null)
            return;

        QuerySynchronization s;
        while ((s = syncQueue.poll()) != null)
        {
            closeSynchronizationInternal(s);
        }
    }

    private void closeSynchronizationInternal(QuerySynchronization qs)
    {
        try
        {
            qs.onClose();
        }
        catch (XQueryException qe)
        {
            warning(qe);
        }
        catch (RuntimeException re)
        {
            warning(re);
        }
    }
    
    private void warning(Exception e)
    {
        if (m_warningListener != null)
        {
            // The cause is wrapped as an ERROR_CLOSING_RESOURCE dynamic warning.
            m_warningListener.giveWarning(
                    XQueryDynamicWarning.ERROR_CLOSING_RESOURCE.create(e));
        }
    }

    public XQuerySystemException closedException()
    {
        // A new exception is created on each call; callers throw it themselves.
        return (XQuerySystemException) XQuerySystemException.CLOSED.create();
    }

    public ResourceCloser getResourceCloser()
    {
        // As a manager it offers one closer for all threads: this instance.
        return this;
    }

    public ResourceCloser createThreadLocalResourceCloser()
    {
        // Per-thread closers are not supported here; AsyncResourceCloserManager provides them.
        throw new UnsupportedOperationException();
    }

    public ResourceCloser removeThreadLocalResourceCloser()
    {
        throw new UnsupportedOperationException();
    }
}
