/*
 * Base for tokens that open an element, with equality on element name and type name, a hash summed
 * from both, and a text form that includes the identifier when present.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.Token;

public abstract class BEA_BeginElementToken  implements BeginElementToken {

    
    public boolean equals(Object obj) {
        // Here super is Object.equals, so only the same reference matches at once. Otherwise the
        // kind must be BEGIN_ELEMENT, the names equal, and the type names match under
        // qualifiedNameEquals.
        if (super.equals(obj))
            return true;

	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
            return false;

        BeginElementToken et = (BeginElementToken)obj;

        return getQName().equals(et.getQName()) &&
            BEA_QNameToken.qualifiedNameEquals(getTypeQName(), et.getTypeQName());
    }

    
    final public short getKind() {
	return Token.Kind.BEGIN_ELEMENT;
    }


    public int hashCode() {
        // Sums the name hash, the type name hash and 1. Unlike the attribute token, there is no
        // branch for a null type name.
        return getQName().hashCode() + getTypeQName().hashCode() + 1;
    }


    public String toString() {
        return "[ELEMENT " + getQName().toString() + ", " + getTypeQName().toString() +
        (getID() != null? ", " + getID().toString() : "") + " ]";
    }

}
