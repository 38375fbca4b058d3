package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:current-dateTime() as xs:dateTime<br>
 * <p>Returns the current date and time of the query from the dynamic context, in the implicit
 * timezone. Every call in one query returns the same value.<br>
 */
public class CurrentDateTime extends FunctionIterator {
	public CurrentDateTime(Context context, Context parentScope, TokenIterator[] children) {
		super(context, parentScope, children);
	}

	protected Token execute() throws XQueryException {
		// This helper is the one CurrentDate and CurrentTime use, so all three functions agree
		// within one query.
		return m_tokenFactory.createDateTime(currentDateTime(m_context));
	}

	/**
	 * The time the query fixed when it started, taken into the implicit timezone.
	 */
	static DateTime currentDateTime(Context context) throws XQueryException {
		// The stored time is converted first and then adjusted to the context's timezone, so the
		// implicit timezone decides the result's local fields.
		return Convert.toDateTime(context.getCurrentTime()).adjustToTimezone(context.getTimeZone());
	}
}
