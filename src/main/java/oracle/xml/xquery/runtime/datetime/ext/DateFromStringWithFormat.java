package oracle.xml.xquery.runtime.datetime.ext;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Convert String with a defined format to Date Value
 */
public final class DateFromStringWithFormat extends DateTimeFormattingIterator
{
    public DateFromStringWithFormat(Context context, Context init, TokenIterator[] iters)
    {
        super(context, init, iters);
    }

    protected Token format(Token value, DateFormat df, String pattern) throws XQueryException, ParseException
    {
        DateTime dt;
        String dtStr = ((StringToken)value).getStringValue();
        Calendar cal = Calendar.getInstance();
        // Clearing the calendar first means fields the pattern does not set stay at their cleared
        // defaults instead of taking the current time.
        cal.clear();
        java.util.Date date = df.parse(dtStr);
        cal.setTime(date);
        dt = Convert.toDateTime(cal);

        // A pattern with no "z" or "Z" letter outside quoted text cannot carry a zone, so the
        // parsed value is turned into UTC and its zone is dropped.
        if( !hasZone(pattern) && dt.getTimezone()!=null)
        {
            dt = dt.adjustToTimezone(DayTimeDuration.ZERO);
            dt = dt.removeTimezone(dt.getTimezone());
        }
        else
        {
            // With a zone letter present, the value is kept in UTC and keeps its zero offset.
            dt = dt.adjustToTimezone(DayTimeDuration.ZERO);
        }
        return m_tokenFactory.createDate(dt.getDate());
    }
}
