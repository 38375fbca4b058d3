/*
 * Parses a SQL-style interval into a duration token. The string has an optional year-month pair
 * and an optional "days hh:mm:ss" part. Missing fields become zero, and the year-month and
 * day-time halves are built separately. A single leading minus negates both halves, and text that
 * does not match is reported as a BAD_FORMAT error.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Duration;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Constructs a duration value from a string in SQL duration format: {@code (-)?((d+)-(d+))?(\s)?((d+)\s(d+):(d+):(d+)(.d+)?)?}
 */
public class SQLDurationFromString extends FunctionIterator
{
    /**
     * Groups: 1 is the leading minus, and 3-4 are years and months. 7 is the days, and 8-10 are
     * hours, minutes and seconds. 11 is the fraction with its leading character. Every part is
     * optional, so an empty string matches and gives all-zero fields.
     */
    private final static Pattern PATTERN =
        //                 (-)?   yy-MM       (\s) d        HH      mm      ss      .n
        Pattern.compile("(-)?((\\d+)-(\\d+))?(\\s)?((\\d+)\\s(\\d+):(\\d+):(\\d+)(.\\d+)?)?");

    public SQLDurationFromString(Context ctx, Context init, TokenIterator[] subIters)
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
            // The input is not trimmed, unlike the date parsers.
            Matcher m = PATTERN.matcher(token.getStringValue());
            if (m.matches())
            {
                // Each field stays zero when its group did not take part in the match.
                int year = 0;
                if (m.group(3) != null)
                {
                    year  = Integer.parseInt(m.group(3));
                }
                int month = 0;
                if (m.group(4) != null)
                {
                    month = Integer.parseInt(m.group(4));
                }
                
                int days    = 0;
                if (m.group(7) != null)
                {
                    days = Integer.parseInt(m.group(7));
                }
                int hours   = 0;
                if (m.group(8) != null)
                {
                    hours = Integer.parseInt(m.group(8));
                }
                int minutes = 0;
                if (m.group(9) != null)
                {
                    minutes = Integer.parseInt(m.group(9));
                }
                int seconds = 0;
                if (m.group(10) != null)
                {
                    seconds = Integer.parseInt(m.group(10));
                }
                
                BigDecimal fractions = (m.group(11) != null) ? new BigDecimal(m.group(11)) :
                    new BigDecimal(0);
                
                // The years and months are passed as given, so "1-14" reaches the constructor as 1
                // year and 14 months.
                YearMonthDuration ymd = new YearMonthDuration(year, month);
                DayTimeDuration dtd = new DayTimeDuration(days, hours, minutes, seconds,
                                                          fractions);
                // For example, "-1-6 2 03:00:00" gives a negated 1 year 6 months and a negated 2
                // days 3 hours.
                if (m.group(1) != null)
                {
                    ymd = ymd.negate();
                    dtd = dtd.negate();
                }
                
                // The duration combines the possibly negated year-month and day-time parts.
                return m_tokenFactory.createDuration( new Duration(ymd, dtd));
            }
        }
        catch (NumberFormatException e)
        {
            // handled below
        }
        // A digit run too long for an int makes parseInt throw, and that also lands here.
        reportUserError(XQueryDynamicException.BAD_FORMAT, token.getStringValue(), "((-)?yy-MM)? (d HH:mm:ss(.S)?)?");
        return null;
    }
}
