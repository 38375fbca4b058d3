/*
 * Formats a dateTime token as a string token, using the pattern and locale formatter built by the
 * base class.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.text.DateFormat;
import java.util.Calendar;

import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Create String representation from DateTime Value with a defined format
 */
public final class DateTimeToStringWithFormat extends DateTimeFormattingIterator
{
    public DateTimeToStringWithFormat(Context context, Context init, TokenIterator[] iters)
    {
        super(context, init, iters);
    }

    protected Token format(Token value, DateFormat df, String pattern) throws XQueryException
    {
        DateTime dt = ((DateTimeToken)value).getDateTimeValue();

        // Normalize to UTC, since the formatter used below works in GMT
        dt = dt.adjustToTimezone(DayTimeDuration.ZERO);

        // The value has already been shifted to a zero offset. A time of 10:00 at +02:00 therefore
        // formats its hour as 08 by the GMT formatter.
        Calendar cal = Convert.toCalendar(dt);
        return m_tokenFactory.createString(df.format(cal.getTime()));
    }
}
