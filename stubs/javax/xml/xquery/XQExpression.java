// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.InputStream;
import java.io.Reader;

/** An expression that runs queries given at each call. */
public interface XQExpression extends XQDynamicContext {
    void cancel() throws XQException;

    boolean isClosed();

    void close() throws XQException;

    void executeCommand(String cmd) throws XQException;

    void executeCommand(Reader cmd) throws XQException;

    XQResultSequence executeQuery(String query) throws XQException;

    XQResultSequence executeQuery(Reader query) throws XQException;

    XQResultSequence executeQuery(InputStream query) throws XQException;

    XQStaticContext getStaticContext() throws XQException;
}
