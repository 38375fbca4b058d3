package oracle.xml.xquery;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQStaticContext;

/**
 * Extensions of an {@link XQPreparedExpression}: what the compiled query is and needs.
 */
public interface OXQPreparedExpression extends OXQDynamicContext {
    /**
     * The standard XQJ expression that this object extends.
     */
    XQPreparedExpression getXQView();

    boolean createsNewNodes() throws XQException;

    boolean isFunction() throws XQException;

    boolean isContextItemUnbound() throws XQException;

    /** 1 for a simple expression, 2 for an updating one. */
    int getExpressionCategory() throws XQException;

    /**
     * The external variables the query uses that still have no binding.
     */
    QName[] getAllUnboundAndUsedExternalVariables() throws XQException;

    XQStaticContext getExpressionStaticContext() throws XQException;
}
