/*
 * Shared base for integer tokens whose equality reaches into decimals: an integer compared with a
 * decimal token gets that decimal token's own equals result.
 */
package oracle.xml.xquery.tokens.common;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the IntegerToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_IntegerToken extends BEA_Token implements IntegerToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if (arg instanceof Token) {
			switch (((Token) arg).getKind()) {
				case Token.Kind.INTEGER: {
					final IntegerToken other = (IntegerToken) arg;
					return this.getIntegerValue().equals(other.getIntegerValue());
				}
				case Token.Kind.DECIMAL: {
					final DecimalToken other = (DecimalToken) arg;
					// Delegating makes both directions share one rule; with the decimal base's
					// compareTo test, integer 2 equals decimal 2.00.
					return other.equals(this);
				}
				default:
					break;
			}
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.INTEGER;
	}
	@Override
	public abstract BigInteger getIntegerValue();
	@Override 
	public abstract long longValueExact() throws XQueryException;	
	@Override
	public abstract long longValue();
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.INTEGER;
	}
	@Override
	public final int hashCode() {
		// Matches the decimal base's hash for integral values, so 2 and 2.00 both hash to 2; long
		// values outside int range keep only their low 32 bits.
		return (int) longValue();
	}
	@Override
	public String serialize() {
		return this.getIntegerValue().toString();
	}
}
