package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:implicit-timezone() as xs:dayTimeDuration<br>
 * <p>Returns the value of the implicit timezone property from the dynamic context.<br>
 */
public class ImplicitTimezone extends FunctionIterator {
	public ImplicitTimezone(Context context, Context parentScope, TokenIterator[] children) {
		super(context, parentScope, children);
	}

	protected Token execute() throws XQueryException {
		// The implicit timezone is read directly from the dynamic context; no range check is
		// applied here.
		DayTimeDuration tz = m_context.getTimeZone();
		
		// Whatever value the context holds is wrapped as a dayTimeDuration token and returned as
		// is.
		return m_tokenFactory.createDayTimeDuration(tz);
	}
}
