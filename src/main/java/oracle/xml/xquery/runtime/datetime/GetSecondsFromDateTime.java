package oracle.xml.xquery.runtime.datetime;

import java.math.BigDecimal;

import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the seconds component of an <code>xs:dateTime</code> sequence.
 * <pre>fn:seconds-from-dateTime($arg as xs:dateTime?) as xs:decimal?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetSecondsFromDateTime extends ExtractionIterator {
	public GetSecondsFromDateTime(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other dateTime extractors in this package.
		super(context, parentScope, children, Token.Kind.DATETIME);
	}

	protected Token extract(Token token) {
        // Seconds are a BigDecimal so fractional seconds keep their exact digits, which a double
        // could round.
        BigDecimal secondsAsDecimal = ((DateTimeToken)token).getDateTimeValue().getSecond();
        
		// The result is made a decimal token rather than an integer, so fractional seconds survive
		// into the result.
		return m_tokenFactory.createDecimal(secondsAsDecimal);
	}
}
