package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the DayToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_DayToken extends BEA_Token implements DayToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			// The cast relies on every token reporting this kind being a DayToken.
			final DayToken other = (DayToken) arg;
			return this.getGDayValue().equals(other.getGDayValue());
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.GDAY;
	}
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.GDAY;
	}
	@Override
	public final int hashCode() {
		// The hash is taken from the same gDay value that equals compares, so equal tokens hash
		// alike.
		return getGDayValue().hashCode() + 1;
	}
	@Override
	public String serialize() {
		return this.getGDayValue().toString();
	}
}
