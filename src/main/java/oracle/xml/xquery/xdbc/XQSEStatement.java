package oracle.xml.xquery.xdbc;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A prepared statement for XQuery Scripting Expressions.
 */
public interface XQSEStatement extends PreparedStatement {
	/**
	 * Bind a token stream to an external variable representing a complex type (node, sequence).
     * @param varName the QNameToken that represents the external variable
     * @param value the TokenIterator that represents the external variable's value
    */ 
    public void setComplex(QNameToken varName, TokenIterator value) throws XQueryException;
}
