/*
 * Declares validation of a string value against a QName, producing an atomic token built with the
 * given factory. Three overloads add first a namespace context and then a value separator.
 */
package oracle.xml.xquery.schema;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;

public interface SimpleXMLValidator {

	public AtomicToken validate(String value, QNameToken qname,
			TokenFactory tokenFactory) throws XQueryException;

	public AtomicToken validate(String value, QNameToken qname,
			TokenFactory tokenFactory, NamespaceContext namespaceContext)
			throws XQueryException;

	/**
	 * The separator character is the only addition over the previous overload.
	 */
	public AtomicToken validate(String value, QNameToken qname,
			TokenFactory tokenFactory, NamespaceContext namespaceContext,
			char valueSeparator) throws XQueryException;

}
