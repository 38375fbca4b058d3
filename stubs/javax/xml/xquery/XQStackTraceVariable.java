// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.Serializable;

import javax.xml.namespace.QName;

/** A variable of a query stack frame: its name and its value as a string. */
public class XQStackTraceVariable implements Serializable {
    private static final long serialVersionUID = 1L;
    private final QName qname;
    private final String value;

    public XQStackTraceVariable(QName qname, String value) {
        this.qname = qname;
        this.value = value;
    }

    public QName getQName() {
        return qname;
    }

    public String getValue() {
        return value;
    }
}
