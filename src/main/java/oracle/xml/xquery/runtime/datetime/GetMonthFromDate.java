package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the month component of an <code>xs:date</code> sequence.
 * <pre>fn:month-from-date($arg as xs:date?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetMonthFromDate extends ExtractionIterator {
	public GetMonthFromDate(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other date extractors; it is passed through unchanged.
		super(context, parentScope, children, Token.Kind.DATE);
	}

	protected Token extract(Token token) {
		// The cast assumes an xs:date token; the stored month is wrapped as an integer token.
		return m_tokenFactory.createInteger(((DateToken)token).getDateValue().getMonth()); 
	}
}
