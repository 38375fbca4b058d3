package oracle.xml.xquery.tokens;

/**
 * Start of a document node, carrying the document's base URI and document URI.
 */
public interface BeginDocumentToken extends NodeToken {
	/**
	 * Returns the base URI of this begin document token.
	 * @return the base URI as a <tt>URIToken</tt>
	 **/
	public URIToken getBaseURI();

	/**
	 * Returns the document URI of this begin document token.
	 * @return the document URI as a <tt>URIToken</tt>
	 **/
	public URIToken getDocumentURI();
}
