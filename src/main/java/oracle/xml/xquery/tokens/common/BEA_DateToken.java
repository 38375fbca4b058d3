package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the DateToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_DateToken extends BEA_Token implements DateToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			// Matching kind is taken as proof that the argument implements DateToken, so the cast
			// relies on every token reporting this kind being a DateToken.
			final DateToken other = (DateToken) arg;
			return this.getDateValue().equals(other.getDateValue());
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.DATE;
	}
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.DATE;
	}
	@Override
	public final int hashCode() {
		// The +1 keeps this hash distinct from the raw value hash; it stays consistent with
		// equals, which compares the same value.
		return getDateValue().hashCode() + 1;
	}
	@Override
	public String serialize() {
		return this.getDateValue().toString();
	}
}
