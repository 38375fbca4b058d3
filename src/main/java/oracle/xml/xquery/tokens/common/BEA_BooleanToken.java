/*
 * Base for boolean tokens whose value comes from subclasses. That value drives equality, the hash
 * (1 for true, 0 for false) and serialize ("true" or "false"). The XQuery type is always BOOLEAN.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_BooleanToken extends BEA_Token implements BooleanToken {

    
    public final boolean equals(Object obj) {
	if (obj == this)
	    return true;

	// The cast below relies on this kind check: only a Token of kind BOOLEAN is compared by value.
	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
	    return false;
	
	BooleanToken at = (BooleanToken)obj;

        return getBooleanValue() == at.getBooleanValue();
    }


    abstract public boolean getBooleanValue();

    
    final public short getKind() {
	return Token.Kind.BOOLEAN;
    }


    public XQueryType getXQueryType(Context ctx) {
        return XQueryType.BOOLEAN;
    }


    public final int hashCode() {
        return getBooleanValue()? 1 : 0;
    }


    final public String serialize() {
        return getBooleanValue()? "true" : "false";
    }

}
