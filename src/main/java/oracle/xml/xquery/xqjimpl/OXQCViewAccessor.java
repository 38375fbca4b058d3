package oracle.xml.xquery.xqjimpl;

import oracle.xml.xquery.OXQView;

/**
 * Base of the XQJ objects that have an extension view: the view is made on first request and
 * then kept.
 *
 * @param <V> the type of the view
 */
public abstract class OXQCViewAccessor<V> implements OXQView.OXQViewAccessor {
    /** Volatile so that a view made by one thread is seen whole by others; a race makes two equal views. */
    private volatile V m_view;

    /**
     * Makes the view of this object.
     */
    protected abstract V createOXQView();

    /**
     * @throws ClassCastException if the view does not implement the requested interface
     */
    public <T> T getOXQView(Class<T> viewClass) {
        // The volatile field is read once so the null check and the cast use the same view.
        V view = m_view;
        if (view == null) {
            view = createOXQView();
            m_view = view;
        }
        return viewClass.cast(view);
    }
}
