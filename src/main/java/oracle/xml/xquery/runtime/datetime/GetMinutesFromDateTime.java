package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the minutes component of an <code>xs:dateTime</code> sequence.
 * <pre>fn:minutes-from-dateTime($arg as xs:dateTime?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetMinutesFromDateTime extends ExtractionIterator {
	public GetMinutesFromDateTime(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other dateTime extractors in this package.
		super(context, parentScope, children, Token.Kind.DATETIME);
	}

	protected Token extract(Token token) {
		// The cast assumes an xs:dateTime token. The minute is read as stored, without any
		// timezone shift.
		return m_tokenFactory.createInteger(((DateTimeToken)token).getDateTimeValue().getMinute());
	}
}
