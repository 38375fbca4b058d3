package oracle.xml.xquery.runtime.datetime;

import java.math.BigDecimal;

import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the seconds component of an <code>xs:time</code> sequence.
 * <pre>fn:seconds-from-time($arg as xs:time?) as xs:decimal?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetSecondsFromTime extends ExtractionIterator {
	public GetSecondsFromTime(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other time extractors in this package.
		super(context, parentScope, children, Token.Kind.TIME);
	}

	protected Token extract(Token token) {
	    // Read as BigDecimal so fractional seconds are not lost to rounding.
	    BigDecimal secondsAsDecimal = ((TimeToken)token).getTimeValue().getSecond();
	
		// Wrapped as a decimal token, keeping any fraction of a second in the result.
		return m_tokenFactory.createDecimal(secondsAsDecimal);
	}
}
