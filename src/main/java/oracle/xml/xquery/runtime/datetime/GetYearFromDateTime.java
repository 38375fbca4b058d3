package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the year portion of an <code>xs:dateTime</code> sequence.
 * <pre>fn:year-from-dateTime($arg as xs:dateTime?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetYearFromDateTime extends ExtractionIterator {
	public GetYearFromDateTime(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other dateTime extractors in this package.
		super(context, parentScope, children, Token.Kind.DATETIME);
	}

	protected Token extract(Token token) throws XQueryException {
		// The cast assumes an xs:dateTime token; any other type throws ClassCastException here.
		DateTime dt = ((DateTimeToken)token).getDateTimeValue();
        
        // getYear returns an object, so longValue narrows it to a long before wrapping; a year
        // outside the long range would lose its high digits.
        return m_tokenFactory.createInteger(dt.getYear().longValue());
	}
}
