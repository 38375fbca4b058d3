package oracle.xml.xquery.xdbc;

import java.io.IOException;
import java.io.OutputStream;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityLoader;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverFactory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An XQuery connection.
 */
public interface Connection {
	
    /**
     * Property URIs are plain strings, so a mistyped URI is a different key, not an error; keep
     * every copy of these constants identical.
     */
    public static final String LANGFEATURE_SCRIPTING_EXTENSION = "http://xmlns.oracle.com/xdk/xquery/langfeature-scripting-extension";
    public static final String FEDERATION_MODE = "http://xmlns.oracle.com/xdk/xquery/federation-mode";
    public static final String ENABLE_ASYNC = "http://xmlns.oracle.com/xdk/xquery/enable-async";
    public static final String ENABLE_NON_XDM_UPDATES = "http://xmlns.oracle.com/xdk/xquery/enable-non-xdm-updates";
    public static final String XQUF_STREAM_PUT = "http://xmlns.oracle.com/xdk/xquery/xquf-stream-put";
    public static final String PRESERVE_COMPILER_ARTIFACTS = "http://xmlns.oracle.com/xdk/xquery/preserve-compiler-artifacts";

	/**
	 * Retrieves the current entity resolver of this connection.
	 *
	 * @return the current entity resolver
	 * @see #setEntityResolver(OXQEntityResolver)
	 */
	public OXQEntityResolver getEntityResolver();
	
	/**
	 * Sets the entity resolver for this connection.
	 *
	 * @param resolver the new entity resolver
	 * @see #getEntityResolver()
	 */
	public void setEntityResolver(OXQEntityResolver resolver);

	/**
	 * Prepares a (compilation) unit from the XQuery string. 
	 *
	 * @param queryStr the query String
	 * @return a prepared statement represented as an instance of the PreparedStatement interface
	 * @throws XQueryException a static error was encountered during query processing
	 * @throws XQueryException the connection has been closed already
	 */
	public PreparedStatement prepareStatement(String queryStr) 
		throws XQueryException;
	
	/**
	 * Prepares a (compilation) unit from the XQuery entity. 
	 *
	 * @param queryEntity the query Entity
	 * @return a prepared statement represented as an instance of the PreparedStatement interface
	 * @throws XQueryException a static error was encountered during query processing
	 * @throws XQueryException the connection has been closed already
	 */
	public PreparedStatement prepareStatement(OXQEntity queryEntity) 
		throws XQueryException;

	/**
	 * Prepares an XQuery Scripting statement from the query string.
	 *
	 * @param queryXStr the query String
	 * @return a prepared statement represented as an instance of the XQSEStatement interface
	 * @throws XQueryException a static error was encountered during query processing
	 * @throws XQueryException the connection has been closed already
	 */
	public XQSEStatement prepareXQSEStatement(String queryXStr) 
		throws XQueryException;
	
	/**
	 * Prepares an XQuery Scripting statement from the query entity.
	 *
	 * @param queryXEntity the query Entity
	 * @return a prepared statement represented as an instance of the XQSEStatement interface
	 * @throws XQueryException a static error was encountered during query processing
	 * @throws XQueryException the connection has been closed already
	 */
	public XQSEStatement prepareXQSEStatement(OXQEntity queryXEntity) 
		throws XQueryException;

	
	/**
	 * Returns the context associated with this Connection.
	 *
	 * @return the ConnectionContext
	 */
	public ConnectionContext getContext();
	
  	/**
   	 * Converts an XQuery to a token iterator of XQueryX.
	 * 
	 * @param queryXEntity the XQuery to convert to XQueryX.
	 * @exception XQueryException if parsing fails
	 * @return a token iterator containing the XQueryX
	 * @throws IOException 
	 */
	public TokenIterator convertXQueryToXQueryX(OXQEntity queryXEntity) 
		throws XQueryException, IOException;

	/**
	 * Converts an XQueryX to XQuery.
	 * 
	 * @param queryEntity the XQueryX to convert
	 * @param out the OutputStream to write the generated XQuery to.
	 * @param encoding the encoding of the output
	 * @throws IOException 
	 */
	public void  convertXQueryXToXQuery(OXQEntity queryEntity, 
										OutputStream out, 
										String encoding) 
		throws XQueryException, IOException;
	
	/**
	 * Creates an instance of the given entity resolver factory class.
	 * T must be derived from the OXQEntityResolverFactory interface. 
	 * 
	 * @param factoryClass the factory class
	 * @return the created factory
	 * @throws XQueryException
	 */
	public <T extends OXQEntityResolverFactory> T createEntityResolverFactory(Class<T> factoryClass) throws XQueryException;
	
	/**
	 * Returns an OXQEntityLoader for the given type.
	 * 
	 * @param type the entity type
	 * @return the entity loader
	 */
	public OXQEntityLoader getEntityLoader(int type);

}
