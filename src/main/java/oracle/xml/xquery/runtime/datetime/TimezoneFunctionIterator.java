package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base class for functions operating on date/time timezones:<br>
 * <code>
 * fp:remove-timezone-from-time($arg as xs:time?) as xs:time?<br>
 * fp:remove-timezone-from-time($arg as xs:time?, $timezone as xs:dayTimeDuration?) as xs:time?<br>
 * fp:remove-timezone-from-dateTime($arg as xs:dateTime?) as xs:dateTime?<br>
 * fp:remove-timezone-from-dateTime($arg as xs:dateTime?, $timezone as xs:dayTimeDuration?) as xs:dateTime?<br>
 * </code>
 * <p>Without the second argument the implicit timezone of the context is used.</p>
 */

abstract class TimezoneFunctionIterator extends FunctionIterator {
	/**
	 * Stores the argument iterators; how many there are is checked in init, not here.
	 */
	public TimezoneFunctionIterator(Context context, Context parentScope, TokenIterator[] children) throws XQueryException {
		super(context, parentScope, children);
	}

	/**
	 * Final, so subclasses cannot skip the arity check below.
	 */
	final protected void init() throws XQueryException {
		super.init();

		// The arity is checked only when runtime debugging is on. Otherwise a call with the wrong
		// number of arguments is not rejected here and fails later, when getTimezone or execute
		// reads the arguments.
		if (XQRL.DEBUG_RUNTIME) {
			assertArity(1,2);
		}
	}

	/**
	 * Reads the optional second argument when two arguments were given, otherwise falls back to
	 * the context's timezone. As TimezoneHelper, it checks the range and gives null for an empty
	 * second argument.
	 */
	final protected DayTimeDuration getTimezone() throws XQueryException {
		return TimezoneHelper.getTimezone(m_subIters, m_context);
	}
}
