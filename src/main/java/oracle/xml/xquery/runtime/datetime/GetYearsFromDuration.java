package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the year portion of an <code>xs:duration</code> sequence.
 * <pre>fn:years-from-duration($arg as xs:duration?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetYearsFromDuration extends ExtractionIterator {
	public GetYearsFromDuration(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other duration extractors in this package.
		super(context, parentScope, children, Token.Kind.DURATION);
	}

	protected Token extract(Token token) {
		// Years come from the year-month part only; days in the day-time part never roll over into
		// years.
		return m_tokenFactory.createInteger(((DurationToken)token).getDurationValue().getYearMonth().getYears());
	}
}
