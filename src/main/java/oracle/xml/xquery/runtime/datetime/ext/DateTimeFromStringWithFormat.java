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
 * Convert String with a defined format to DateTime Value
 */
public final class DateTimeFromStringWithFormat extends DateTimeFormattingIterator
{
    public DateTimeFromStringWithFormat(Context context, Context init, TokenIterator[] iters)
    {
        super(context, init, iters);
    }

    protected Token format(Token value, DateFormat df, String pattern) throws XQueryException, ParseException
    {
        DateTime dt;
        String dtStr = ((StringToken)value).getStringValue();
        // Clearing the calendar stops unparsed fields from taking their values from the current
        // clock.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        java.util.Date date = df.parse(dtStr);
        cal.setTime(date);
        dt = Convert.toDateTime(cal);

        // A pattern without a "z" or "Z" letter outside quoted text yields a dateTime with no
        // timezone, after conversion to UTC. Otherwise the value keeps a zero offset.
        if( !hasZone(pattern) && dt.getTimezone()!=null)
        {
            dt = dt.adjustToTimezone(DayTimeDuration.ZERO);
            dt = dt.removeTimezone(dt.getTimezone());
        }
        else
        {
            dt = dt.adjustToTimezone(DayTimeDuration.ZERO);
        }
        return m_tokenFactory.createDateTime(dt);
    }
}
