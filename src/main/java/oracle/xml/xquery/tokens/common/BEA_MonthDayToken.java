package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the MonthDayToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_MonthDayToken extends BEA_Token implements MonthDayToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			// The cast relies on every token reporting this kind being a MonthDayToken.
			final MonthDayToken other = (MonthDayToken) arg;
			return this.getGMonthDayValue().equals(other.getGMonthDayValue());
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.GMONTHDAY;
	}
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.GMONTHDAY;
	}
	@Override
	public final int hashCode() {
		// The hash uses the same gMonthDay value that equals compares.
		return getGMonthDayValue().hashCode() + 1;
	}
	@Override
	public String serialize() {
		return this.getGMonthDayValue().toString();
	}
}
