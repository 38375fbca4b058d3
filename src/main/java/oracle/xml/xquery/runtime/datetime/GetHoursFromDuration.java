package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the hour component of an <code>xs:duration</code> sequence.
 * <pre>fn:hours-from-duration($arg as xs:duration?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetHoursFromDuration extends ExtractionIterator {
	public GetHoursFromDuration(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other duration extractors in this package.
		super(context, parentScope, children, Token.Kind.DURATION);
	}

	protected Token extract(Token token) {
		// Only the day-time part of the duration is read, so a year-month component is ignored and
		// cannot change the hour returned.
		return m_tokenFactory.createInteger(((DurationToken) token).getDurationValue().getDayTime().getHours());
	}
}
