package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the minutes component of an <code>xs:time</code> sequence.
 * <pre>fn:minutes-from-time($arg as xs:time?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetMinutesFromTime extends ExtractionIterator {
	public GetMinutesFromTime(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other time extractors in this package.
		super(context, parentScope, children, Token.Kind.TIME);
	}

	protected Token extract(Token token) {
		// The cast assumes an xs:time token; the stored minute is returned with no timezone
		// adjustment.
		return m_tokenFactory.createInteger(((TimeToken)token).getTimeValue().getMinute());
	}
}
