package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:days-from-duration($arg as xs:duration?) as xs:integer?<br>
 * <p>Returns an <code>xs:integer</code> corresponding to the day component of $arg.<br>
 * if $arg is the empty sequence, returns the empty sequence.  
 */
public class GetDaysFromDuration extends ExtractionIterator {
	public GetDaysFromDuration(Context context, Context parentScope, TokenIterator[] children) {
		// The short code is passed through to ExtractionIterator unchanged; the same value is
		// shared by every duration extractor in this package.
		super(context, parentScope, children, Token.Kind.DURATION);
	}

	protected Token extract(Token token) {
		// The cast assumes the argument is already an xs:duration; any other token type throws
		// ClassCastException here. Only the day-time part is read, so a year-month component never
		// affects the result.
		return m_tokenFactory.createInteger(((DurationToken)token).getDurationValue().getDayTime().getDays());
	}
}
