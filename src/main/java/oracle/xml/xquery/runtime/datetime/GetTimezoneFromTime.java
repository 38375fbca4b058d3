package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the timezone component of an <code>xs:time</code> sequence, xs:dayTimeDuration or
 * empty sequence if $arg does not contain a timezone.
 * <pre>fp:get-timezone-from-time($arg as xs:time?) as xs:dayTimeDuration?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetTimezoneFromTime extends ExtractionIterator {
	public GetTimezoneFromTime(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other time extractors in this package.
		super(context, parentScope, children, Token.Kind.TIME);
	}

	protected Token extract(Token token) {
		// A null result here means the time value has no timezone.
		DayTimeDuration tz = ((TimeToken)token).getTimeValue().getTimezone();
		
		// A time without a timezone returns null, taken as the empty sequence; otherwise the
		// offset is wrapped as a dayTimeDuration token.
		return tz==null ? null : m_tokenFactory.createDayTimeDuration(tz);
	}
}
