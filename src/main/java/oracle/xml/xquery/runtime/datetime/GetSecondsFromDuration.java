package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the seconds component of an <code>xs:duration</code> sequence.
 * <pre>fn:seconds-from-duration($arg as xs:duration?) as xs:decimal?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetSecondsFromDuration extends ExtractionIterator {
	public GetSecondsFromDuration(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other duration extractors in this package.
		super(context, parentScope, children, Token.Kind.DURATION);
	}

	protected Token extract(Token token) {
		// Seconds come from the day-time part only and are wrapped as a decimal, so any fractional
		// part is kept.
		return m_tokenFactory.createDecimal(((DurationToken)token).getDurationValue().getDayTime().getSeconds());
	}
}
