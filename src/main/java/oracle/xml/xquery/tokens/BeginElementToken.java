package oracle.xml.xquery.tokens;

/**
 * Start of an element node; the element's name is read from here.
 */
public interface BeginElementToken extends NodeToken {
	/**
	 * Returns the name qualification of this begin element token.
	 * @return the <tt>QualifiedName</tt> for this token
	 **/
	public QualifiedName getQName();
}
