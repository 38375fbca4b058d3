// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import javax.xml.namespace.QName;

/** Raised when a running query was cancelled. */
public class XQCancelledException extends XQQueryException {
    private static final long serialVersionUID = 1L;

    public XQCancelledException(String message, String vendorCode, QName errorCode, int line, int column,
            int position, String moduleURI, XQSequence errorObject, XQStackTraceElement[] trace) {
        super(message, vendorCode, errorCode, line, column, position, moduleURI, errorObject, trace);
    }
}
