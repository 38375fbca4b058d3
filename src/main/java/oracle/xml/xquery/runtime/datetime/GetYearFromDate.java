package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the year portion of an <code>xs:date</code> sequence.
 * <pre>fn:year-from-date($arg as xs:date?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetYearFromDate extends ExtractionIterator {
	public GetYearFromDate(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other date extractors in this package.
		super(context, parentScope, children, Token.Kind.DATE);
	}

	protected Token extract(Token token) {
		Date val = ((DateToken)token).getDateValue();
		
		// The year is read through a local Date so the cast happens once; the value is wrapped as
		// an integer token.
		return m_tokenFactory.createInteger(val.getYear());
	}
}
