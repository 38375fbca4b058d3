package oracle.xml.xquery;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQStackTraceElement;
import javax.xml.xquery.XQStackTraceVariable;

/**
 * Gives the extension view of an XQJ object of this implementation: the object must implement
 * {@link OXQViewAccessor}, else a ClassCastException is thrown.
 */
public final class OXQView {
    /**
     * Private because the class only has static methods.
     */
    private OXQView() {
    }

    /**
     * Implemented by the objects that have an extension view.
     */
    public interface OXQViewAccessor {
        /**
         * Returns the view of this object as the given extension interface.
         *
         * @throws ClassCastException if the view does not implement it
         */
        <T> T getOXQView(Class<T> viewClass);
    }

    public static OXQConnection getConnection(XQConnection connection) {
        return view(connection, OXQConnection.class);
    }

    public static OXQStackTraceElement getStackTraceElement(XQStackTraceElement element) {
        return view(element, OXQStackTraceElement.class);
    }

    public static OXQStackTraceVariable getStackTraceVariable(XQStackTraceVariable variable) {
        return view(variable, OXQStackTraceVariable.class);
    }

    /**
     * The cast is unchecked: an object of another implementation throws ClassCastException, and
     * null throws NullPointerException.
     */
    private static <T> T view(Object o, Class<T> viewClass) {
        return ((OXQViewAccessor) o).getOXQView(viewClass);
    }
}
