package oracle.xml.xquery;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDynamicContext;
import javax.xml.xquery.XQStaticContext;

/**
 * What an {@link OXQFunctionEvaluator} is given about the call: connection, contexts, declaration.
 */
public interface OXQFunctionContext {
    XQConnection getConnection();

    XQDynamicContext getDynamicContext();

    XQStaticContext getStaticContext();

    /**
     * The declaration of the function being called: name, types and options.
     */
    OXQFunctionMetaData getMetaData();
}
