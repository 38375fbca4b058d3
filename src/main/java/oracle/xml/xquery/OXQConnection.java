package oracle.xml.xquery;

import java.io.OutputStream;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQStaticContext;

/**
 * Extensions of an {@link XQConnection}: queries given as entities, entity resolvers and loaders,
 * the module static context, XQueryX conversion. Get it with
 * {@link OXQView#getConnection(XQConnection)}.
 */
public interface OXQConnection {
    /**
     * The standard XQJ connection that this object extends.
     */
    XQConnection getXQView();

    XQPreparedExpression prepareExpression(OXQEntity query) throws XQException;

    XQPreparedExpression prepareExpression(OXQEntity query, XQStaticContext context) throws XQException;

    XQPreparedExpression copyExpression(XQPreparedExpression expr) throws XQException;

    XQStaticContext getModuleStaticContext() throws XQException;

    void setModuleStaticContext(XQStaticContext context) throws XQException;

    <T extends OXQEntityResolverFactory> T createEntityResolverFactory(Class<T> factoryClass) throws XQException;

    /**
     * Sets the resolver asked for documents, collections, modules, schemas and external functions.
     */
    void setEntityResolver(OXQEntityResolver resolver) throws XQException;

    OXQEntityResolver getEntityResolver() throws XQException;

    /** The loader of the connection (1) or of the statements sharing imports (2). */
    OXQEntityLoader getEntityLoader(int scope) throws XQException;

    /**
     * Returns the XQueryX form of the query as an XML item.
     */
    XQItem convertXQueryToXQueryX(OXQEntity xquery) throws XQException;

    /**
     * Writes the XQuery text of the XQueryX document to out in the given encoding.
     */
    void convertXQueryXToXQuery(OXQEntity xqueryx, OutputStream out, String encoding) throws XQException;

    OXQSerializationParameters createSerializationParameters() throws XQException;

    OXQOptions createOptions() throws XQException;
}
