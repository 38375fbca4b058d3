package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the timezone component of an <code>xs:date</code> sequence, xs:dayTimeDuration or
 * empty sequence if $arg does not contain a timezone.
 * <pre>fp:get-timezone-from-date($arg as xs:date?) as xs:dayTimeDuration?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetTimezoneFromDate extends ExtractionIterator {
	public GetTimezoneFromDate(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other date extractors; it is passed through unchanged.
		super(context, parentScope, children, Token.Kind.DATE);
	}

	protected Token extract(Token token) {
		// getTimezone returns null when the date was given without a timezone.
		DayTimeDuration tz = ((DateToken)token).getDateValue().getTimezone();
		
		// A date with no timezone yields null here; this is taken to be the empty-sequence result,
		// while any present timezone becomes a dayTimeDuration token.
		return tz==null ? null : m_tokenFactory.createDayTimeDuration(tz);
	}
}
