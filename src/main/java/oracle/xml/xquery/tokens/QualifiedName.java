package oracle.xml.xquery.tokens;

import javax.xml.namespace.QName;

/**
 * A local name together with the prefix and URI it inherits from NamespaceBinding. The
 * materializing method returns a copy that does not share its storage with the receiver, and
 * asQNameToken gives the same name as an atomic token.
 */
public interface QualifiedName extends NamespaceBinding {
	/**
	 * Returns the local name.
	 * @return the local name
	 **/
	public String getName();

	/**
	 * Returns a canonical string representation of this qualified name.
	 * @return canonical string representation of this qualified name
	 **/
	public String canonicalString();

	/**
	 * Returns the Java <tt>QName</tt> that represents this token.
	 * @return a Java <tt>QName</tt> for this token
	 **/
	public QName asQName();

	/**
	 * Returns a QNameToken that represents this qualified name as a 
	 * QNAME token (as part of an atomic type). 
	 * @return a QNameToken that represents this QualifiedName as part of 
	 *			an atomic type. 
	 */
	public QNameToken asQNameToken();

	/**
	 * Returns a materialized copy of this qualified name.
	 * @return a QualifiedName with the same local name, prefix and URI
	 * contents but whose physical representation is independent of the
	 * receiver. 
	 **/
	public QualifiedName materializeQualifiedName();
}
