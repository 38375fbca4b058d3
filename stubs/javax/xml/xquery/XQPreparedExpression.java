// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import javax.xml.namespace.QName;

/** A query compiled once, run many times with its variables bound. */
public interface XQPreparedExpression extends XQDynamicContext {
    void cancel() throws XQException;

    boolean isClosed();

    void close() throws XQException;

    XQResultSequence executeQuery() throws XQException;

    QName[] getAllExternalVariables() throws XQException;

    QName[] getAllUnboundExternalVariables() throws XQException;

    XQSequenceType getStaticResultType() throws XQException;

    XQSequenceType getStaticVariableType(QName name) throws XQException;

    XQStaticContext getStaticContext() throws XQException;
}
