/*
 * Base for binary tokens whose bytes come from subclasses through getBase64Value. Equality
 * compares those bytes with Arrays.equals, the hash is built from them and cached, and serialize
 * prints them as base64 text.
 */
package oracle.xml.xquery.tokens.common;

import java.util.Arrays;

import oracle.xml.util.XMLUtil;
import oracle.xml.xquery.tokens.Base64Token;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_Base64Token extends BEA_Token implements Base64Token {

    
    final public boolean equals(Object obj) {
	if (obj == this)
	    return true;

	// The cast below relies on this kind check: only a Token of kind BASE64BINARY is compared byte
	// by byte.
	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
	    return false;
	
	Base64Token at = (Base64Token)obj;
        byte[] v    = getBase64Value();
        byte[] o    = at.getBase64Value();

        return Arrays.equals(v, o);
    }

    
    abstract public byte[] getBase64Value();


    final public short getKind() {
	return Token.Kind.BASE64BINARY;
    }


    public XQueryType getXQueryType(Context ctx) {
        return XQueryType.BASE64BINARY;
    }


    final public int hashCode() {
        // Zero means not yet computed, so the hash is built once and kept in a transient field.
        // For example, bytes {1, 2} give 37*(37*0+1)+2 = 39. Java bytes are signed, so bytes above
        // 127 add negative amounts.
        if (m_hashCode == 0) {
            for (int i = 0; i < getBase64Value().length; i++)
                m_hashCode = 37*m_hashCode + getBase64Value()[i];
        }
        return m_hashCode;
    }


    final public String serialize() {
        return XMLUtil.printBase64Binary(getBase64Value());
    }

    //
    // Private
    //

    private transient int m_hashCode;
    
}
