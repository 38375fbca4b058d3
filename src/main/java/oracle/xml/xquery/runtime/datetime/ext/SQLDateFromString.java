/*
 * Parses a trimmed string of the form yyyy-mm-dd into a date token. An empty input sequence gives
 * null, and any other text is reported as a BAD_FORMAT error.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Convert value from string (ISO 8601 format) into Date.
 */
public class SQLDateFromString extends FunctionIterator
{
    /**
     * The pattern accepts exactly four, two and two digits, with no sign, time or zone. Because
     * matches() is used, the whole trimmed string must fit.
     */
    private final static Pattern PATTERN =
        //              yyyy      -mm       -dd
        Pattern.compile("(\\d\\d\\d\\d)-(\\d\\d)-(\\d\\d)");

    public SQLDateFromString(Context ctx, Context init, TokenIterator[] subIters)
    {
        super(ctx, init, subIters);
    }

    protected void init() throws XQueryException
    {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
        {
            // One or two arguments are accepted, but only the first is read.
            assertArity(1,2);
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
            if (m.matches())
            {

                DateTime dt;

                int year  = Integer.parseInt(m.group(1));
                int month = Integer.parseInt(m.group(2));
                int day   = Integer.parseInt(m.group(3));

                // The time fields, fraction and zone offsets are all zero and the zone flag is
                // false. Only the date part of the result is kept.
                dt = Convert.toDateTime(year, month, day,
                                        0, 0, 0,new BigDecimal(0),
                                        0,0,false);

                return m_tokenFactory.createDate(dt.getDate());
            }
        }
        catch (NumberFormatException e)
        {
            // handled below
        }
        // A failed match and a NumberFormatException both end here. null is returned if
        // reportUserError returns.
        reportUserError(XQueryDynamicException.BAD_FORMAT, token.getStringValue(), "YYYY-mm-dd");
        return null;
    }
}
