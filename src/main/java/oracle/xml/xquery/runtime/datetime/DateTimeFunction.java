package oracle.xml.xquery.runtime.datetime;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * <pre>fn:dateTime($arg1 as xs:date?, $arg2 as xs:time?) as xs:dateTime?</pre>
 * <p>The date and the time of day joined, with the timezone of either (FORG0008 when both have
 * one and they differ); the empty sequence when either argument is.</p>
 */
public class DateTimeFunction extends FunctionIterator {
	public DateTimeFunction(Context context, Context parentScope, TokenIterator[] children) {
		super(context, parentScope, children);
	}

	protected void init() throws XQueryException {
		super.init();
		if (XQRL.DEBUG_RUNTIME) {
			// Arity is checked only in debug runtime builds; execute always reads exactly two
			// sub-iterators.
			assertArity(2, 2);
		}
	}

	protected Token execute() throws XQueryException {
		// Both arguments are read before the empty check, so both iterators advance even when the
		// first is empty.
		Token d = m_subIters[0].next();
		Token t = m_subIters[1].next();
		if (d == null || t == null) {
			return null;
		}
		Date date = ((DateToken)d).getDateValue();
		Time time = ((TimeToken)t).getTimeValue();
		// The date's timezone is kept; the time's is used only when the date has none.
		DayTimeDuration tz = date.getTimezone();
		if (tz == null) {
			tz = time.getTimezone();
		} else if (time.getTimezone() != null && !tz.equals(time.getTimezone())) {
			throw XQueryDynamicException.FN_DATETIME_TIMEZONE_MISMATCH.create(m_sourceLoc);
		}
		// the local fields of both, then the timezone attached to them
		BigDecimal second = time.getSecond();
		// intValue drops the fraction: a second of 12.345 gives wholeSecond 12 and the fraction
		// 0.345, passed separately.
		int wholeSecond = second.intValue();
		DateTime local = new DateTime(new Date(date.getYear(), date.getMonth(), date.getDay(), null),
				new Time(time.getHour(), time.getMinute(), wholeSecond,
						second.subtract(BigDecimal.valueOf(wholeSecond)), null));
		// When neither argument has a timezone, the result has none either.
		return m_tokenFactory.createDateTime(tz == null ? local : local.addTimezone(tz));
	}
}
