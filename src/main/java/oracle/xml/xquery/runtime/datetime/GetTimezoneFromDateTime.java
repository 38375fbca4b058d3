package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Returns the timezone component of an <code>xs:dateTime</code> sequence, xs:dayTimeDuration 
 * or empty sequence if $arg does not contain a timezone.
 * <pre>fp:get-timezone-from-dateTime($arg as xs:dateTime?) as xs:dayTimeDuration?</pre>
 * <p>If <code>$arg</code> is the empty sequence, an empty sequence is returned</p>
 */
public class GetTimezoneFromDateTime extends ExtractionIterator {
	public GetTimezoneFromDateTime(Context context, Context parentScope, TokenIterator[] children) {
		// Shares its short code with the other dateTime extractors in this package.
		super(context, parentScope, children, Token.Kind.DATETIME);
	}

	protected Token extract(Token token) {
		// A null timezone means the dateTime value carries no explicit offset.
		DayTimeDuration tz = ((DateTimeToken)token).getDateTimeValue().getTimezone();
		
		// A null timezone gives a null result, taken as the empty sequence; an explicit offset
		// comes back as a dayTimeDuration token.
		return tz==null ? null : m_tokenFactory.createDayTimeDuration(tz);
	}
}
