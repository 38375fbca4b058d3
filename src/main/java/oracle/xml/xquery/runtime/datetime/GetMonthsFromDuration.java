package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the month component of an <code>xs:duration</code> sequence.
 * <pre>fn:months-from-duration($arg as xs:duration?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetMonthsFromDuration extends ExtractionIterator {
	public GetMonthsFromDuration(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other duration extractors, handed to ExtractionIterator.
		super(context, parentScope, children, Token.Kind.DURATION);
	}

	protected Token extract(Token token) {
		// Months come from the year-month part only; the day-time part never adds to this count.
		return m_tokenFactory.createInteger(((DurationToken)token).getDurationValue().getYearMonth().getMonths());
	}
}
