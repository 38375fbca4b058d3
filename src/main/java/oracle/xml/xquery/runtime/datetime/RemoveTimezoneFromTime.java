package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fp:remove-timezone-from-time($arg as xs:time?) as xs:time?<br>
 * <p>A value without a timezone first gets the implicit timezone of the context.</p>
 */
public class RemoveTimezoneFromTime extends TimezoneFunctionIterator {
	public RemoveTimezoneFromTime(Context context, Context parentScope, TokenIterator[] children) throws XQueryException {
		super(context, parentScope, children);
	}

    final protected Token execute() throws XQueryException {
		// Reads the single time argument; a null token from an empty sequence yields the empty sequence.
		Token arg = m_subIters[0].next();
		if (arg == null)
			return null;
		Time ts = ((TimeToken)arg).getTimeValue();
        
		// An untimezoned time first gets the implicit timezone, so the removal step always starts
		// from an explicit offset.
		if (ts.getTimezone() == null)
			ts = ts.addTimezone(m_context.getTimeZone(), null);
		
		// The target timezone is the second argument when given, otherwise the context's implicit
		// timezone; an empty second argument keeps the value's own timezone.
		DayTimeDuration tz = getTimezone();
		Time tsOut = ts.removeTimezone(tz != null ? tz : ts.getTimezone(), null);
	
		return m_tokenFactory.createTime(tsOut);
	}
}
