/*
 * Compares two date-family tokens (dateTime, date and the g-types) by turning both into DateTime
 * values, settling timezones, and passing the pair to a subclass's compare(DateTime, DateTime).
 * The token-level method is final, so subclasses only decide how a compareTo result maps to true
 * or false. Only t1's kind picks the branch, and t2 is cast to the same token class, so both
 * tokens must share one kind or a ClassCastException follows.
 */
package oracle.xml.xquery.runtime.datetime.compare;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DayToken;
import oracle.xml.xquery.tokens.MonthDayToken;
import oracle.xml.xquery.tokens.MonthToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.YearMonthToken;
import oracle.xml.xquery.tokens.YearToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class DateTimeComparison extends ComparisonIterator 
{
	public DateTimeComparison(Context context, Context dynamicContext, TokenIterator args[])
	{
		super(context, dynamicContext, args);
	}
	
    @Override
	public final boolean compare(Token t1, Token t2, XQueryCollator c) throws XQueryException 
	{
		DateTime d1, d2;
		
		// Every branch except dateTime goes through asDateTime(), so all seven kinds are ordered
		// by the same DateTime.compareTo.
		switch (t1.getKind()) {
    	case Token.Kind.DATETIME: // dateTime
    		d1 = ((DateTimeToken)t1).getDateTimeValue();
    		d2 = ((DateTimeToken)t2).getDateTimeValue();
    		break;
    	case Token.Kind.DATE: // date
    		d1 = ((DateToken)t1).getDateValue().asDateTime();
    		d2 = ((DateToken)t2).getDateValue().asDateTime();
    		break;
    	case Token.Kind.GDAY: // gDay
    		d1 = ((DayToken)t1).getGDayValue().asDateTime();
    		d2 = ((DayToken)t2).getGDayValue().asDateTime();
    		break;
    	case Token.Kind.GMONTH: // gMonth
    		d1 = ((MonthToken)t1).getGMonthValue().asDateTime();
    		d2 = ((MonthToken)t2).getGMonthValue().asDateTime();
    		break;
    	case Token.Kind.GMONTHDAY: // gMonthDay
    		d1 = ((MonthDayToken)t1).getGMonthDayValue().asDateTime();
    		d2 = ((MonthDayToken)t2).getGMonthDayValue().asDateTime();
    		break;
    	case Token.Kind.GYEAR: // gYear
    		d1 = ((YearToken)t1).getGYearValue().asDateTime();
    		d2 = ((YearToken)t2).getGYearValue().asDateTime();
    		break;
    	case Token.Kind.GYEARMONTH: // gYearMonth
    		d1 = ((YearMonthToken)t1).getGYearMonthValue().asDateTime();
    		d2 = ((YearMonthToken)t2).getGYearMonthValue().asDateTime();
    		break;
    	// Any other kind, time and duration included, ends here with an unchecked exception rather
    	// than an XQueryException.
    	default:
    		throw new IllegalStateException("unsupported kind: " + t1.getKind());
		}
		
		// if only one value has a timezone, the other gets the context's implicit timezone
		if (d1.getTimezone() == null) {
			// When both values lack a timezone, or both have one, neither is adjusted and they are
			// compared as they stand.
			if (d2.getTimezone() != null) {
				// For example, d1 without a timezone against d2 at +02:00: d1 takes the context
				// timezone, so both sides carry one before ordering.
				d1 = d1.adjustToTimezone(m_context.getTimeZone());
			}
		}
		else if (d2.getTimezone() == null) {
			d2 = d2.adjustToTimezone(m_context.getTimeZone());
		}
		
		return compare(d1, d2);
    }
	
	protected abstract boolean compare(DateTime d1, DateTime d2);
}
