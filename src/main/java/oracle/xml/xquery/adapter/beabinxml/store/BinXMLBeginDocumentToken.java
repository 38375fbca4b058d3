package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;

/**
 * A document node pointing to a BinXML data source. 
 */
public class BinXMLBeginDocumentToken extends BinXMLIdentifier implements BeginDocumentToken {

	/**
	 * The position must be the offset of a document begin token.
	 */
	public BinXMLBeginDocumentToken(BinXMLDataSource store, long position) {
		super(store, position);
	}

	protected NodeToken asFullNodeToken() {
		return new BinXMLFullNodeToken(ds, position);
	}

	public short getKind() {
		return Token.Kind.BEGIN_DOCUMENT;
	}

	/**
	 * Returns the base URI for this document node, or <code>null</code>
	 * if none is available.
	 */
	public URIToken getBaseURI() {
        // Each call repositions the shared reader, so the result reflects this node even if
        // another token moved the reader.
        String baseURI = positionReader().getBaseUri();
        return (baseURI == null) ? null 

                                 : BasicTokenFactory.INSTANCE.createURI(baseURI);
	}

	/**
	 * Returns the document URI for this document node, or <code>null</code>
	 * if none is available.
	 */
	public URIToken getDocumentURI() {
		// Null from the reader passes through as null instead of becoming an empty URI.
		String docURI = positionReader().getDocumentUri();
		return (docURI == null) ? null 

		                        : BasicTokenFactory.INSTANCE.createURI(docURI);
	}

}
