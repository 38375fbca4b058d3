package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** 
 * Returns the hours component of an <code>xs:dateTime</code> sequence.
 * <pre>fn:hours-from-dateTime($arg as xs:dateTime?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetHoursFromDateTime extends ExtractionIterator {
	public GetHoursFromDateTime(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other dateTime extractors; ExtractionIterator receives it
		// unchanged.
		super(context, parentScope, children, Token.Kind.DATETIME);
	}

	protected Token extract(Token token) {
		// The cast assumes the argument is already an xs:dateTime. The hour is read as stored,
		// with no timezone adjustment applied here.
		return m_tokenFactory.createInteger(((DateTimeToken) token).getDateTimeValue().getHour());
	}
}
