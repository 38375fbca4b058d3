/*
 * Base for tokens that open an attribute. Subclasses supply the attribute name and an optional
 * type name, and this class builds equality, hash and text from them on top of the node token base
 * and its identifier.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;

public abstract class BEA_BeginAttributeToken extends BEA_NodeToken implements BeginAttributeToken {

    public boolean equals(Object obj) {
        // A match from the superclass returns true at once. Otherwise both tokens must be of kind
        // BEGIN_ATTRIBUTE with equal names, and their type names must be both null or match under
        // qualifiedNameEquals.
        if (super.equals(obj))
            return true;

	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
            return false;

        BeginAttributeToken at = (BeginAttributeToken)obj;

        return getQName().equals(at.getQName()) &&
            (getTypeQName() == null? at.getTypeQName() == null :
            BEA_QNameToken.qualifiedNameEquals(getTypeQName(), at.getTypeQName()));
    }

    
    final public short getKind() {
	return Token.Kind.BEGIN_ATTRIBUTE;
    }


    abstract public QNameToken getQName();

    
    abstract public QNameToken getTypeQName();


    public int hashCode() {
        // Adds the name hash, the type name hash (0 when there is none) and 1. For example, a name
        // hash of 10 with no type gives 11.
        return getQName().hashCode() + (getTypeQName() != null? getTypeQName().hashCode() : 0) + 1;
    }


    public String toString() {
        // Type name, identifier and info set type name are appended only when non-null, each after
        // ", ".
        return "[ATTRIBUTE " + getQName().toString() +
            (getTypeQName() != null? ", " + getTypeQName().toString() : "") +
            (getID() != null? ", " + getID().toString() : "") +
            (getInfoSetTypeName() != null? ", " + getInfoSetTypeName() : "") +
            ']';
    }


    //
    // Protected
    //
    
    protected BEA_BeginAttributeToken(Identifier id) {
        super(id);
    }

}
