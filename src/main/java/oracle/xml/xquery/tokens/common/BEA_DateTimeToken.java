/*
 * Base for dateTime tokens whose value comes from getDateTimeValue. Equality compares the values,
 * the hash is the value's hash plus 1, and serialize uses the value's toString. The XQuery type is
 * always DATETIME.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public abstract class BEA_DateTimeToken extends BEA_Token implements DateTimeToken {

    
    public final boolean equals(Object obj) {
	if (obj == this)
	    return true;

	// The cast below relies on this kind check: only a Token of kind DATETIME is compared by
	// value.
	if (!(obj instanceof Token && ((Token)obj).getKind() == getKind()))
	    return false;
	
	DateTimeToken at = (DateTimeToken)obj;

        return getDateTimeValue().equals(at.getDateTimeValue());
    }

    
    final public short getKind() {
	return Token.Kind.DATETIME;
    }


    public XQueryType getXQueryType(Context ctx) {
        return XQueryType.DATETIME;
    }


    final public int hashCode() {
        return getDateTimeValue().hashCode() + 1;
    }


    public String serialize() {
        return getDateTimeValue().toString();
    }

}
