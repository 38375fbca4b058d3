/*
 * Shared base for duration tokens. Equality, hash and text all come from the Duration value, and
 * getSpecificDurationType narrows the XQuery type by which parts that value holds.
 */
package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.datetime.Duration;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * <p>
 * Common lowest-level abstract implementation of the DurationToken interface
 * intended to be subclassed by the implementation-specific base class.
 * </p>
 */
public abstract class BEA_DurationToken extends BEA_Token implements DurationToken {
	@Override
	public final boolean equals(Object arg) {
		// Special case - pointer equality
		if (arg == this)
			return true;
		// Compare kinds
		if ((arg instanceof Token) && ((Token) arg).getKind() == getKind()) {
			// The cast after the kind check relies on every DURATION-kind token implementing
			// DurationToken.
			final DurationToken other = (DurationToken) arg;
			return this.getDurationValue().equals(other.getDurationValue());
		}
		return false;
	}
	@Override
	public final short getKind() {
		return Token.Kind.DURATION;
	}
	@Override
	public XQueryType getXQueryType(final Context ctx) {
		return XQueryType.DURATION;
	}
	@Override
	public final int hashCode() {
		return getDurationValue().hashCode() + 1;
	}
	@Override
	public String serialize() {
		return this.getDurationValue().toString();
	}

	static public XQueryType getSpecificDurationType(final DurationToken tok) {
		final Duration duration = tok.getDurationValue();
		// This check runs first, so a duration with neither a day-time nor a year-month part is
		// reported as YEARMONTHDURATION; only one holding both parts stays plain DURATION.
		if (!duration.hasDayTime())
			return XQueryType.YEARMONTHDURATION;
		if (!duration.hasYearMonth())
			return XQueryType.DAYTIMEDURATION;
		return XQueryType.DURATION;
	}
}
