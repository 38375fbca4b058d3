package oracle.xml.xquery.runtime.datetime;

import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <pre>fn:adjust-date-to-timezone($arg as xs:date?[,
 *     $timezone as xs:dayTimeDuration?]) as xs:date?</pre>
 * <p>The value adjusted to the timezone: the implicit timezone without a second argument, no
 * timezone when it is the empty sequence (TimezoneHelper, which also checks the range).</p>
 */
public class AdjustDateToTimezone extends TimezoneFunctionIterator {
	public AdjustDateToTimezone(Context context, Context parentScope, TokenIterator[] children) throws XQueryException {
		super(context, parentScope, children);
	}

	protected Token execute() throws XQueryException {
		// An empty first argument gives an empty result, and the timezone argument is then never
		// read.
		Token arg = m_subIters[0].next();
		if (arg == null) {
			return null;
		}
		// The signature types the argument as xs:date, so the cast relies on argument checking
		// done before this call.
		Date value = ((DateToken)arg).getDateValue();
		// With a second argument, the timezone is read from m_subIters[1].
		DayTimeDuration timezone = TimezoneHelper.getTimezone(m_subIters, m_context);
		return m_tokenFactory.createDate(value.adjustToTimezone(timezone));
	}
}
