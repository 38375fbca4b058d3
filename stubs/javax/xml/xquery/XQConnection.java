// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.io.InputStream;
import java.io.Reader;

/** A session with the query engine: makes expressions and holds the default static context. */
public interface XQConnection extends XQDataFactory {
    void close() throws XQException;

    void setAutoCommit(boolean autoCommit) throws XQException;

    boolean getAutoCommit() throws XQException;

    void commit() throws XQException;

    XQExpression createExpression() throws XQException;

    XQExpression createExpression(XQStaticContext properties) throws XQException;

    XQMetaData getMetaData() throws XQException;

    boolean isClosed();

    XQPreparedExpression prepareExpression(String xquery) throws XQException;

    XQPreparedExpression prepareExpression(String xquery, XQStaticContext properties) throws XQException;

    XQPreparedExpression prepareExpression(Reader xquery) throws XQException;

    XQPreparedExpression prepareExpression(Reader xquery, XQStaticContext properties) throws XQException;

    XQPreparedExpression prepareExpression(InputStream xquery) throws XQException;

    XQPreparedExpression prepareExpression(InputStream xquery, XQStaticContext properties)
            throws XQException;

    void rollback() throws XQException;

    XQStaticContext getStaticContext() throws XQException;

    void setStaticContext(XQStaticContext properties) throws XQException;
}
