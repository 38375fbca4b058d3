/*
 * Computes fn:current-time from the dateTime that CurrentDateTime.currentDateTime reads from the
 * dynamic context and adjusts to the implicit timezone, keeping only its time of day, so it agrees
 * with fn:current-dateTime.
 */
package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:current-time() as xs:time<br>
 * <p>Returns the time part of fn:current-dateTime(), with the implicit timezone.<br>
 */
public class CurrentTime extends FunctionIterator {
	public CurrentTime(Context context, Context parentScope, TokenIterator[] children) {
		super(context, parentScope, children);
	}

	protected Token execute() throws XQueryException {
		return m_tokenFactory.createTime(CurrentDateTime.currentDateTime(m_context).getTime());
	}
}
