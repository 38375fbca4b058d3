package oracle.xml.xquery.tokens;

import javax.xml.namespace.QName;

/**
 * Atomic token for a NOTATION value, made of a name, a prefix and an optional URI. Check hasURI
 * before relying on getURI. Its kind is NOTATION, which getBaseAtomicType maps to the notation
 * type.
 */
public interface NotationToken extends AtomicToken {
	/**
	 * Returns the name part of this token.
	 * @return the <tt>StringToken</tt>
	 **/
	public StringToken getName();

	/**
	 * Returns the prefix of this token.
	 * @return the prefix of this token
	 **/
	public StringToken getPrefix();

	/**
	 * Returns the URI part of this token.
	 * @return the URI of this token
	 * @see #hasURI()
	 **/
	public URIToken getURI();

	/**
	 * Returns whether or not this token has a URI reference.
	 * @return <tt>true</tt> if this token refers to a URI, else <tt>false</tt>
	 **/
	public boolean hasURI();

	/**
	 * Returns the Java <tt>QName</tt> that represents this token.
	 * @return a Java <tt>QName</tt> for this token
	 **/
	public QName asQName();

	/**
	 * Returns this token in canonical string form.
	 * @return a serialized form of this atomic value
	 **/
	public String canonicalString();

	// Object METHODS
	@Override
	public String toString();
}
