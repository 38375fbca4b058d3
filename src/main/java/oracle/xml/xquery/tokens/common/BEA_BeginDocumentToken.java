/*
 * Token that opens a document, holding a base URI, a document URI and an identifier, and built
 * only through create. Equality and hash use only the document URI. materialize replaces both URI
 * tokens in place with their materialized forms and returns the same object.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;

public final class BEA_BeginDocumentToken extends BEA_NodeToken implements BeginDocumentToken {

    
    public boolean equals(Object obj) {
        if (super.equals(obj))
            return true;

	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
            return false;

        BeginDocumentToken dt = (BeginDocumentToken)obj;

        // The base URI is ignored here, so two documents with different base URIs but the same
        // document URI are equal, and two with null document URIs are equal too.
        return getDocumentURI() == null? dt.getDocumentURI() == null :
            getDocumentURI().equals(dt.getDocumentURI());
    }


    static public BeginDocumentToken create(URIToken base, URIToken doc, Identifier id) {
        return new BEA_BeginDocumentToken(base, doc, id);
    }


    final public short getKind() {
	return Token.Kind.BEGIN_DOCUMENT;
    }


    public URIToken getBaseURI() {
        return m_baseURI;
    }


    public URIToken getDocumentURI() {
        return m_documentURI;
    }


    public int hashCode() {
        // Uses only the document URI, matching equals. A null document URI gives 1.
        return (m_documentURI != null? m_documentURI.hashCode() : 0) + 1;
    }


    public String toString() {
        // Each part that is present is followed by a space. For example, a token with only a
        // document URI prints "[DOCUMENT " + uri + " ]".
        StringBuilder b = new StringBuilder("[DOCUMENT ");
        if (m_baseURI != null) {
            b.append(m_baseURI.toString());
            b.append(' ');
        }
        if (m_documentURI != null) {
            b.append(m_documentURI.toString());
            b.append(' ');
        }
        if (getID() != null) {
            b.append(getID().toString());
            b.append(' ');
        }
        b.append(']');
        return b.toString();
    }


    public Token materialize() {
	// The URI fields are not final so that they can be swapped here. Null URIs are skipped. Since
	// this token itself is returned, anyone holding it sees the materialized values.
	if (m_baseURI != null)
	    m_baseURI = (URIToken)m_baseURI.materialize();
	if (m_documentURI != null)
	    m_documentURI = (URIToken)m_documentURI.materialize();

	return this;
    }    

    //
    // Private
    //

    private URIToken m_baseURI;
    private URIToken m_documentURI;


    private BEA_BeginDocumentToken(URIToken base, URIToken doc, Identifier id) {
        super(id);
        m_baseURI = base;
        m_documentURI = doc;
    }

}
