/*
 * Parses a SQL-style day-time interval string into a dayTimeDuration token. The sign on the day
 * count applies to the whole value, so the clock fields and fraction are negated to match. An
 * empty input sequence gives null, and text that does not match is reported as a BAD_FORMAT error.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Constructs a day-time-duration from a string in SQL format: 
 * {@code (-)?dd HH:mm:ss(\\.d+)?}
 */
public class SQLDayTimeDurationFromString extends FunctionIterator
{
    /**
     * Groups: 1 is the days with an optional minus, and 2 is the minus alone. 3-5 are hours,
     * minutes and seconds. 6 is the fraction together with the character before it.
     */
    private final static Pattern PATTERN =
        //              (-)?dddd       HH     mm     ss     .nn
        Pattern.compile("((-)?\\d+)\\s(\\d+):(\\d+):(\\d+)(.\\d+)?");

    public SQLDayTimeDurationFromString(Context ctx, Context init, TokenIterator[] subIters)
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
            // The input is not trimmed, so surrounding whitespace makes the match fail.
            Matcher m = PATTERN.matcher(token.getStringValue());
            if (m.matches())
            {
                DayTimeDuration res;
                
                // Group 1 includes the minus, so days is already negative.
                int days    = Integer.parseInt(m.group(1));
                int hours   = Integer.parseInt(m.group(3));
                int minutes = Integer.parseInt(m.group(4));
                int seconds = Integer.parseInt(m.group(5));

                BigDecimal fractions = (m.group(6) != null) ? new BigDecimal(m.group(6)) :
                    new BigDecimal(0);

                // The "dd" part determines the sign. If it is negative, we need
                // to negate the rest
                if (m.group(2) != null)
                {
                    // The rest is negated to follow the day sign. For example, "-1 02:00:00" gives
                    // days -1 and hours -2, which is a duration of minus one day and two hours.
                    hours *= -1;
                    minutes *= -1;
                    seconds *= -1;
                    fractions = fractions.negate();
                }

                // The hours, minutes and seconds are passed as given, with no range check here.
                res = new DayTimeDuration(days, hours, minutes, seconds, fractions);
                return m_tokenFactory.createDayTimeDuration(res);
            }
        }
        catch (NumberFormatException e)
        {
            // handled below
        }
        // Digit runs too long for an int throw NumberFormatException in parseInt, which also ends
        // in this error.
        reportUserError(XQueryDynamicException.BAD_FORMAT, token.getStringValue(), "(-)?d HH:mm:ss(.S)?");
        return null;
    }
}
