// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.Serializable;

import javax.xml.namespace.QName;

/** One frame of a query stack: module, place, function and variables. */
public class XQStackTraceElement implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String moduleURI;
    private final int line;
    private final int column;
    private final int position;
    private final QName function;
    private final XQStackTraceVariable[] variables;

    public XQStackTraceElement(String moduleURI, int line, int column, int position, QName function,
            XQStackTraceVariable[] variables) {
        this.moduleURI = moduleURI;
        this.line = line;
        this.column = column;
        this.position = position;
        this.function = function;
        this.variables = variables;
    }

    public String getModuleURI() {
        return moduleURI;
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

    public QName getFunctionQName() {
        return function;
    }

    public XQStackTraceVariable[] getVariables() {
        return variables;
    }
}
