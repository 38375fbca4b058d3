package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** 
 * Returns the hours component of an <code>xs:time</code> sequence.
 * <pre>fn:hours-from-time($arg as xs:time?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetHoursFromTime extends ExtractionIterator {
	public GetHoursFromTime(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other time extractors; it is handed to ExtractionIterator
		// unchanged.
		super(context, parentScope, children, Token.Kind.TIME);
	}

	protected Token extract(Token token) {
		// The cast assumes an xs:time token. The hour is returned as stored, with no timezone
		// normalization here.
		return m_tokenFactory.createInteger(((TimeToken)token).getTimeValue().getHour());
	}
}
