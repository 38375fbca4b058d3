/*
 * Computes fn:current-date from the current dateTime that CurrentDateTime.currentDateTime derives
 * from the dynamic context and moves into the implicit timezone, keeping only its date part.
 */
package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:current-date() as xs:date<br>
 * <p>Returns the date part of fn:current-dateTime(), with the implicit timezone.<br>
 */
public class CurrentDate extends FunctionIterator {
	public CurrentDate(Context context, Context parentScope, TokenIterator[] children) {
		super(context, parentScope, children);
	}

	protected Token execute() throws XQueryException {
		// The same helper backs fn:current-dateTime and fn:current-time, so all three read one
		// context value.
		return m_tokenFactory.createDate(
			CurrentDateTime.currentDateTime(m_context).getDateWithTimezone());
	}
}
