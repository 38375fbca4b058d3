// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import javax.xml.namespace.QName;

/** An error raised while a query was compiled or run: its code, place in the query and error object. */
public class XQQueryException extends XQException {
    private static final long serialVersionUID = 1L;
    private final QName errorCode;
    private final int line;
    private final int column;
    private final int position;
    private final String moduleURI;
    private final transient XQSequence errorObject;

    public XQQueryException(String message) {
        this(message, null, null, -1, -1, -1, null, null, null);
    }

    public XQQueryException(String message, QName errorCode) {
        this(message, null, errorCode, -1, -1, -1, null, null, null);
    }

    public XQQueryException(String message, QName errorCode, int line, int column, int position) {
        this(message, null, errorCode, line, column, position, null, null, null);
    }

    public XQQueryException(String message, String vendorCode, QName errorCode, int line, int column,
            int position) {
        this(message, vendorCode, errorCode, line, column, position, null, null, null);
    }

    /**
     * The trace argument is dropped, and getQueryStackTrace, which XQJ offers to read it back, is
     * missing here.
     */
    public XQQueryException(String message, String vendorCode, QName errorCode, int line, int column,
            int position, String moduleURI, XQSequence errorObject, XQStackTraceElement[] trace) {
        super(message, vendorCode);
        this.errorCode = errorCode;
        this.line = line;
        this.column = column;
        this.position = position;
        this.moduleURI = moduleURI;
        this.errorObject = errorObject;
    }

    public QName getErrorCode() {
        return errorCode;
    }

    public XQSequence getErrorObject() {
        return errorObject;
    }

    public int getLineNumber() {
        return line;
    }

    public int getColumnNumber() {
        return column;
    }

    public int getPosition() {
        return position;
    }

    public String getModuleURI() {
        return moduleURI;
    }
}
