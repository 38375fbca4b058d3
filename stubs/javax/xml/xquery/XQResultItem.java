// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

/** An item taken from the result of a query. */
public interface XQResultItem extends XQItem {
    XQConnection getConnection() throws XQException;
}
