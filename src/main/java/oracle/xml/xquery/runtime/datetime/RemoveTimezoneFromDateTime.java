package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <pre>fp:remove-timezone-from-dateTime($arg as xs:dateTime?) as xs:dateTime?</pre>
 * <p>A value without a timezone first gets the implicit timezone of the context.</p>
 */
public class RemoveTimezoneFromDateTime extends TimezoneFunctionIterator {
	public RemoveTimezoneFromDateTime(Context context, Context parentScope, TokenIterator[] children) throws XQueryException {
		super(context, parentScope, children);
	}

	final protected Token execute() throws XQueryException {
		// Reads the single dateTime argument. A null token from an empty sequence yields the
		// empty sequence.
		Token arg = m_subIters[0].next();
		if(arg == null) {
			return null;
		}
		DateTime ts = ((DateTimeToken)arg).getDateTimeValue();
        
		// A value without a timezone is first given the context's implicit timezone, so
		// removeTimezone always works from an explicit offset.
		if(ts.getTimezone() == null) {
			ts = ts.addTimezone(m_context.getTimeZone());
	    } 
		// The target timezone comes from the optional second argument, or else from the context;
		// an empty second argument keeps the value's own timezone.
		DayTimeDuration tz = getTimezone();
		DateTime tsOut = ts.removeTimezone(tz != null ? tz : ts.getTimezone());		
	
		return m_tokenFactory.createDateTime(tsOut);
	}
}
