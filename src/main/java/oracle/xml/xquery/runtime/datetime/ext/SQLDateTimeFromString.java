/*
 * Parses a trimmed JDBC-style string with an optional date, time, fraction and zone into a
 * dateTime token. A string with only a time is placed on the context's current date, and its hours
 * and minutes are shifted by any zone offset. A string with a date passes its fields and offset
 * straight to Convert. Both results are normalized.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Constructs a dateTime value from a string in JDBC format: {@code yyyy-MM-dd HH:mm:ss(\\.S)?}
 */
public class SQLDateTimeFromString extends FunctionIterator
{
    /**
     * Groups: 1 is the whole date, and 2-4 are year, month and day. 7-9 are hours, minutes and
     * seconds. 10 is the fraction with its dot, which has three or six digits. 14 is the zone
     * sign, and 15-16 are the zone hours and minutes. Every part is optional, so the empty string
     * also matches.
     */
    private final static Pattern PATTERN =
        //              date part              space  time part             millisec           timezone
        Pattern.compile(
            "((\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d))?(\\s)?((\\d\\d):(\\d\\d):(\\d\\d)(\\.(\\d\\d\\d)(\\d\\d\\d)?)?(([+-])(\\d\\d):(\\d\\d))?)?");

    public SQLDateTimeFromString(Context ctx, Context init, TokenIterator[] subIters)
    {
        super(ctx, init, subIters);
    }

    protected void init() throws XQueryException
    {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
        {
            assertArity(1,1);
        }
    }


    protected Token execute() throws XQueryException
    {
        StringToken token = (StringToken) m_subIters[0].next();
        if (token == null)
        {
            return null;
        }
        
        try
        {
            Matcher m = PATTERN.matcher(token.getStringValue().trim());
            // The length test is needed because the all-optional pattern matches an empty string.
            if (token.getStringValue().trim().length()>0
                    && m.matches())
            {
                DateTime dt;
                
                // A part that is absent counts as zero.
                int year  = (m.group(2) == null) ? 0 : Integer.parseInt(m.group(2));
                int month = (m.group(3) == null) ? 0 : Integer.parseInt(m.group(3));
                int day   = (m.group(4) == null) ? 0 : Integer.parseInt(m.group(4));
                
                int hours   = (m.group(7) == null) ? 0 : Integer.parseInt(m.group(7));
                int minutes = (m.group(8) == null) ? 0 : Integer.parseInt(m.group(8));
                int seconds = (m.group(9) == null) ? 0 : Integer.parseInt(m.group(9));

                // Group 10 keeps its leading dot, so ".123" becomes 0.123.
                BigDecimal fractions =
                    (m.group(10) == null)
                    ? new BigDecimal(0) : new BigDecimal(m.group(10));

                // sign stays 0 when there is no zone, and it also serves as the has-zone flag
                // passed to Convert below.
                int sign = 0;
                if (m.group(14) != null)
                {
                    sign = (m.group(14).equals("-")) ? -1 :  1;
                }
                int th = 0;
                if ((m.group(15)!=null) &&  !(m.group(15).equals("")))
                {
                    th = Integer.parseInt(m.group(15));
                }
                int tm = 0;
                if ((m.group(16)!=null) && !(m.group(16).equals("")))
                {
                    tm = Integer.parseInt(m.group(16));
                }
                DayTimeDuration timezone = null;
                Date date = null;

                if (m.group(1) == null)
                {
                    // If no date is given, combine the time with the current date
                    date = Convert.toDateTime(m_context.getCurrentTime()).getDate();
                    // The offset is subtracted from the clock fields. For example, 10:30+02:00
                    // gives hours 8 and minutes 30 with a +2h timezone, and 01:00+02:00 gives
                    // hours -1.
                    if (sign != 0)
                    {
                        timezone = new DayTimeDuration(sign * th, sign * tm);
                        hours -= sign * th;
                        minutes -= sign * tm;
                    }
                    Time time = new Time(hours, minutes, seconds, fractions, timezone);
                    dt = new DateTime(date, time);
                }
                else
                {
                    // Here the hours are not shifted. The signed offset goes to Convert, with a
                    // flag that is true only when a zone was given.
                    dt = Convert.toDateTime(year, month, day, hours, minutes, seconds, 
                            fractions, th * sign, tm * sign, (sign != 0));
                }
                return m_tokenFactory.createDateTime(dt.normalize());
            }
        }
        catch (NumberFormatException e)
        {
            // handled below
        }
        // A failed match, or an int overflow in parseInt, ends in this error.
        reportUserError(XQueryDynamicException.BAD_FORMAT, token.getStringValue(), "yyyy-MM-dd HH:mm:ss(.S)?z?" );
        return null;
    }
}
