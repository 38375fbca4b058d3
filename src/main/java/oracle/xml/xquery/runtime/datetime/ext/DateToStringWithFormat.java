package oracle.xml.xquery.runtime.datetime.ext;

import java.text.DateFormat;
import java.util.Calendar;

import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Create String representation from Date Value with a defined format
 */
public final class DateToStringWithFormat extends DateTimeFormattingIterator
{
    public DateToStringWithFormat(Context context, Context init, TokenIterator[] iters)
    {
        super(context, init, iters);
    }

    protected Token format(Token value, DateFormat df, String pattern) throws XQueryException
    {
        Date dt = ((DateToken)value).getDateValue();

        // The date's own fields at zero timezone, since the formatter used below works in GMT
        dt = new Date(dt.getYear(), dt.getMonth(), dt.getDay(), DayTimeDuration.ZERO);

        Calendar cal = Convert.toCalendar(dt);
        return m_tokenFactory.createString(df.format(cal.getTime()));
    }
}
