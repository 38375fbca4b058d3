package oracle.xml.xquery;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQStackTraceElement;

/**
 * Told of each function entered and left and of each step of a query run in debug mode.
 */
public abstract class OXQDebugListener {
    /**
     * Protected so that only subclasses can be created.
     */
    protected OXQDebugListener() {
    }

    public abstract void enter(XQStackTraceElement element) throws XQException;

    public abstract void exit(XQStackTraceElement element) throws XQException;

    /**
     * Called for each step, not only when a function is entered or left.
     */
    public abstract void step(XQStackTraceElement element) throws XQException;
}
