/*
 * Token for a comment node, holding its text as a StringToken plus an identifier, and built only
 * through create. Equality and hash come from the text. materialize replaces the text with its
 * materialized form in place.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;

public final class BEA_CommentToken extends BEA_NodeToken implements CommentToken {

    
    public boolean equals(Object obj) {
	// A match from the superclass returns true at once. Otherwise the kind must be COMMENT and the
	// contents must be equal.
	if (super.equals(obj))
            return true;

	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
            return false;

        CommentToken ct = (CommentToken)obj;


        return getStringContent().equals(ct.getStringContent());
    }


    static public CommentToken create(StringToken textToReuseObject, Identifier id) {
        return new BEA_CommentToken(textToReuseObject, id);
    }


    final public short getKind() {
	return Token.Kind.COMMENT;
    }

    
    /**
     *  @returns a StringToken
     */
    
    public StringToken getStringContent() {
        return m_content;
    }


    public int hashCode() {
        // Uses only the content, matching equals, plus 1.
        return m_content.hashCode() + 1;
    }


    public String toString() {
        return "[COMMENT " + m_content.toString() + " ]";
    }

    public Token materialize() {
	// The content field is not final so that it can be swapped here. This token itself is
	// returned, so holders of it see the new content.
	m_content = (StringToken)m_content.materialize();
        return this;
    }    

    //
    // Private
    //

    private StringToken m_content;

    private BEA_CommentToken(StringToken content, Identifier id) {
        super(id);
        m_content = content;
    }

}
