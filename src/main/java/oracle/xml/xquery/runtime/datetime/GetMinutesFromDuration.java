package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the minutes component of an <code>xs:duration</code> sequence.
 * <pre>fn:minutes-from-duration($arg as xs:duration?) as xs:integer?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetMinutesFromDuration extends ExtractionIterator {
	public GetMinutesFromDuration(Context context, Context parentScope, TokenIterator[] children) {
		// Same short code as the other duration extractors, passed through to ExtractionIterator.
		super(context, parentScope, children, Token.Kind.DURATION);
	}

	protected Token extract(Token token) {
		// Minutes come from the day-time part only. A duration whose only non-zero part is
		// year-month contributes nothing here.
		return m_tokenFactory.createInteger(((DurationToken)token).getDurationValue().getDayTime().getMinutes());
	}
}
