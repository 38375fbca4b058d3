package oracle.xml.xquery.xdbc;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.iterators.TokenSource;
import oracle.xml.xquery.xqjimpl.OXQCVariableValue;

import org.w3c.dom.Node;

/**
 * Represents a (compilation) unit that can be reused any number of times.
 */
public interface PreparedStatement extends Statement {
	
  	/**
  	 * Clone this PreparedStatement.
  	 * @return new PreparedStatement instance which is equivalent to this one 
  	 */
  	public PreparedStatement cloneStatement() throws XQueryException;
  	
	/**
	 * Forces compilation of this XQuery.
	 */
	public void compileQuery() throws XQueryException;
	
	/**
	 * Returns if the query creates new nodes.
	 */
	public boolean createsNewNodes() throws XQueryException;

	/**
	 * Returns if the query is a function.
	 */	
	public boolean isFunction();
	
 	/**
  	 * Evaluates a compiled XQuery expression.
  	 * @return a token iterator with the result
  	 */
	public TokenIterator executeQuery() throws XQueryException;

	/**
  	 * Evaluates a compiled XQuery expression.
	 * @param maxItems maximum number of returned items
	 * @return a token iterator with the result
	 */
	public TokenIterator executeQuery(int maxItems) throws XQueryException;

 	/**
  	 * Executes a compiled XQuery expression.
   	 * @return a token iterator with the result
	 */
	public TokenIterator execute() throws XQueryException;
	
	/**
  	 * Evaluates a compiled XQuery expression with side effects (Update or Scripting).
	 */
	public void executeUpdate() throws XQueryException;

 	/**
  	 * Executes a compiled XQuery expression.
	 * @param maxItems maximum number of returned items
   	 * @return a token iterator with the result
	 */
	public TokenIterator execute(int maxItems) throws XQueryException;

	/**
	 * The item type of the specified external variable. 
	 */
	public XQueryType getXQueryTypeOf(QNameToken varName) throws XQueryException;
	
    /**
     * This method returns an XQueryType object describing the static type of the result of the query.
     *
     * @return an XQueryType object which represents the return type of the query
     */
    public XQueryType getReturnXQueryType();
	
    /**
     * This method returns an XQType object that represents the return type of the query.
     * 
     * @return an {@link XQType} object which represents the return type of the query
     */
    public XQType getReturnType();
 
    /**
     * This method returns the set of {@link QNameToken} names of the external variables.
     *
     * @return the set of {@link QNameToken} objects of external variables.
     */
    public Set<QNameToken> getExternalVariableNames() throws XQueryException;
    
    /**
     * This method returns the set of {@link QNameToken} names of the external variables.
     * 
     *   @param context true: consider the connection context; false: don't consider the connection context.
     *   @return the set of {@link QNameToken} objects of External variables.
     */
    public Set<QNameToken> getExternalVariableNames(boolean context)  throws XQueryException;
    
    /**
     * Returns the type of a variable.
     */
    public XQType getTypeOf(QNameToken xqnameToken) throws XQueryException;
    
    /**
     * @see #getTypeOf(QNameToken)
     */
    public XQType getTypeOf(javax.xml.namespace.QName qname) throws XQueryException;
    
    /**
     * @see #getTypeOf(QNameToken)
     */
    public XQType getTypeOf(String qnameStr) throws XQueryException;
    
    /**
     * Returns true if the context item is unbound.
     */
    public boolean hasUnboundCurrentNode() throws XQueryException;

    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setBoolean(QNameToken varName, boolean value)  throws XQueryException ;
    
    /**
     * @see #setBoolean(QNameToken, boolean)
     */
    public void setBoolean(javax.xml.namespace.QName qname, boolean value)  throws XQueryException ;

    /**
     * @see #setBoolean(QNameToken, boolean)
     */
    public void setBoolean(String qnameStr, boolean value)  throws XQueryException ;

	/**
     * Binds the external variable <code>varName</code> to the char data <code>value</code>.
     */
    public void setCharData(QNameToken varName, String value) throws XQueryException;

    /**
     * @see #setCharData(QNameToken, String)
     */
    public void setCharData(javax.xml.namespace.QName qname, String value) throws XQueryException;

    /**
     * @see #setCharData(QNameToken, String)
     */
    public void setCharData(String qnameStr, String value) throws XQueryException;
 
    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setDecimal(QNameToken varName, BigDecimal value)  throws XQueryException ;

    /**
     * @see #setDecimal(QNameToken, BigDecimal)
     */
    public void setDecimal(javax.xml.namespace.QName qname, BigDecimal value)  throws XQueryException ;

    /**
     * @see #setDecimal(QNameToken, BigDecimal)
     */
    public void setDecimal(String qnameStr, BigDecimal value)  throws XQueryException ;

    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setDouble(QNameToken varName, double value)  throws XQueryException ;

    /**
     * @see #setDouble(QNameToken, double)
     */
    public void setDouble(javax.xml.namespace.QName qname, double value)  throws XQueryException ;

    /**
     * @see #setDouble(QNameToken, double)
     */
    public void setDouble(String qnameStr, double value)  throws XQueryException ;

    
	/**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setFloat(QNameToken varName, double value)  throws XQueryException ;

	/**
     * @see #setFloat(QNameToken, double)
     */
    public void setFloat(javax.xml.namespace.QName qname, double value)  throws XQueryException ;

    
	/**
     * @see #setFloat(QNameToken, double)
     */
    public void setFloat(String qnameStr, double value)  throws XQueryException ;

    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setString(QNameToken varName, String value)  throws XQueryException ;

    /**
     * @see #setString(QNameToken, String)
     */
    public void setString(javax.xml.namespace.QName qname, String value)  throws XQueryException ;

    /**
     * @see #setString(QNameToken, String)
     */
    public void setString(String qnameStr, String value)  throws XQueryException ;

       
    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setURI(QNameToken varName, String value)  throws XQueryException ;

    /**
     * @see #setURI(QNameToken, String)
     */
    public void setURI(javax.xml.namespace.QName qname, String value)  throws XQueryException ;

    /**
     * @see #setURI(QNameToken, String)
     */
    public void setURI(String qnameStr, String value)  throws XQueryException ;
    
    
    /**
     * Binds the external variable <code>varName</code> to the integer value <code>value</code>.
     */
    public void setInteger(QNameToken varName, int value)  throws XQueryException ;
    /**
     * @see #setInteger(QNameToken, int)
     */
    public void setInteger(javax.xml.namespace.QName qname, int value)  throws XQueryException ;

    /**
     * @see #setInteger(QNameToken, int)
     */
    public void setInteger(String qnameStr, int value)  throws XQueryException ;

    
    /**
     * Binds the external variable <code>varName</code> to the date value <code>value</code>.
     */
    public void setDate(QNameToken varName, String value)  throws XQueryException ;
    /**
     * @see #setDate(QNameToken, String)
     */
    public void setDate(javax.xml.namespace.QName qname, String value)  throws XQueryException ;

    /**
     * @see #setDate(QNameToken, String)
     */
    public void setDate(String qnameStr, String value)  throws XQueryException ;

    
    
    /**
     * Binds the external variable <code>varName</code> of atomic type <code>typeName</code> to the value <code>value</code>.
     */
    public void setAtomic(QNameToken varName,QNameToken typeName, String value)  throws XQueryException ;
    /**
     * @see #setAtomic(QNameToken, QNameToken, String)
     */
    public void setAtomic(javax.xml.namespace.QName qname, QNameToken typeName, String value)  throws XQueryException ;

    /**
     * @see #setAtomic(QNameToken, QNameToken, String)
     */
    public void setAtomic(String qnameStr, QNameToken typeName, String value)  throws XQueryException ;
    /**
     * @see #setAtomic(QNameToken, QNameToken, String)
     */
    public void setAtomic(QNameToken varName,javax.xml.namespace.QName typeQName, String value)  throws XQueryException ;
    /**
     * @see #setAtomic(QNameToken, QNameToken, String)
     */
    public void setAtomic(javax.xml.namespace.QName qname, javax.xml.namespace.QName typeQName, String value)  throws XQueryException ;

    /**
     * @see #setAtomic(QNameToken, QNameToken, String)
     */
    public void setAtomic(String qnameStr, javax.xml.namespace.QName typeQName, String value)  throws XQueryException ;

    
	/**
	 * Bind the Node from the given {@link TokenIterator} to the context item. 
     */
    public void setCurrentNode(TokenIterator node) throws XQueryException;

	/**
  	 * Bind the Node from the given {@link OXQCVariableValue} to the context item. 
	 */
    public void setCurrentNode(OXQCVariableValue node) throws XQueryException;

	/**
	 * Bind <code>node</code> to the context item. 
	 */
    public void setCurrentNode(Node node) throws XQueryException;

    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     */
    public void setComplex(QNameToken varName, TokenSource value) throws XQueryException;
   
    /**
     * Binds the external variable <code>varName</code> to the value <code>stream</code>.
     * @param varName the QNameToken that represents the external variable
     * @param stream the TokenIterator that represents the external variable's value
     */
    public void setComplex(QNameToken varName, TokenIterator stream)
      throws XQueryException;
    
    /**
     * Binds the external variable <code>varName</code> to <code>queryStream</code>.
     * @param varName the QNameToken that represents the external variable
     * @param queryStream the InputStream that represents the external variable's value
     * @throws IOException 
     */
    public void setComplex(QNameToken varName, InputStream queryStream)
      throws XQueryException, IOException;
    

    /**
     * Binds the external variable <code>varName</code> to <code>stream</code>.
     * @param varName the QNameToken that represents the external variable
     * @param stream the XMLStreamReader that represents the external variable's value
     */
    public void setComplex(QNameToken varName, XMLStreamReader stream) throws XQueryException;

    /**
     * Binds the external variable <code>qname</code> to the value <code>value</code>.
     */
    public void setComplex(javax.xml.namespace.QName qname, TokenSource value) throws XQueryException;
    
    /**
     * Binds the external variable <code>qname</code> to the value <code>value</code>.
    */ 
    public void setComplex(javax.xml.namespace.QName qname, TokenIterator value) throws XQueryException;

    /**
     * Binds the external variable qname to the value value, with the same rules as the other
     * setComplex overloads.
     */
    public void setComplex(javax.xml.namespace.QName qname, OXQCVariableValue value) throws XQueryException;

    
    /**
     * @see #setComplex(QNameToken, InputStream)
     */
    public void setComplex(javax.xml.namespace.QName qname, InputStream value) throws XQueryException, IOException;

    /**
     * @see #setComplex(QNameToken, Node)
     */
    public void setComplex(javax.xml.namespace.QName qname, Node value) throws XQueryException;

    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
     * @param varName the QNameToken that represents the external variable
    */ 
    public void setComplex(QNameToken varName, Node value) throws XQueryException;

    /**
     * @see #setComplex(QNameToken, XMLStreamReader)
     */
    public void setComplex(javax.xml.namespace.QName qname, XMLStreamReader value) throws XQueryException;

    /**
     * Binds the external variable <code>varName</code> to the value <code>value</code>.
    */ 
    public void setComplex(String varName, TokenSource value) throws XQueryException;
   
    /**
     * Binds the external variable <code>varName</code> to the value <code>stream</code>.
     */
    public void setComplex(String varName, TokenIterator stream) throws XQueryException;
      
    /**
     * Binds the external variable <code>varName</code> to <code>queryStream</code>.
     */
    public void setComplex(String varName, InputStream queryStream)  throws XQueryException, IOException;
    
    /**
     * Binds the external variable <code>varName</code> to the value <code>stream</code>.
     */
    public void setComplex(String varName, XMLStreamReader stream) throws XQueryException;
        
    /**
     * Unbinds the external variables.
     */
    public void unbindExternalVariables();  
    
    /**
     * test if the PreparedStatement is currently being executed.
     * @return true if query is currently being executed
     */
     public boolean isCurrentlyExecuting();  
    
     /**
      * Returns the effective constraints that govern the run-time treatment of
      * input and output values.
      */
     RuntimeConstraints getRuntimeConstraints();
     
     /**
      * Category of the prepared expression as determined by the compiler.
      */
     ExpressionCategory getCategory();
}
