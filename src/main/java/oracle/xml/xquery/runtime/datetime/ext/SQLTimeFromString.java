/*
 * Parses a string of the form HH:mm:ss, with an optional three- or six-digit fraction and an
 * optional signed HH:mm zone, into a time token. execute reads one string from its single argument
 * and matches the trimmed text against PATTERN. It turns the groups into a date-time through
 * Convert.toDateTime with a zero date, then keeps only the time part. A mismatch or a number error
 * ends in a BAD_FORMAT user error that names the untrimmed input.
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

public class SQLTimeFromString extends FunctionIterator
{
    /**
     * Groups: 1 hours, 2 minutes, 3 seconds, 4 the fraction with its dot, 5 and 6 its two digit
     * halves, 7 the whole zone, 8 its sign, 9 zone hours, 10 zone minutes; the fraction takes
     * exactly three or six digits, so "12:00:00.5" fails.
     */
    private static final Pattern PATTERN = Pattern.compile(
        "(\\d\\d):(\\d\\d):(\\d\\d)(\\.(\\d\\d\\d)(\\d\\d\\d)?)?" +
        "(([+-])(\\d\\d):(\\d\\d))?");
  public SQLTimeFromString(Context context, Context staticContext,
                           TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  protected void init() throws XQueryException
  {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
    {
      assertArity(1, 1);
    }
  }

  protected Token execute() throws XQueryException
  {
    StringToken strTk = (StringToken)m_subIters[0].next();
    // An absent argument gives an absent result, with no error.
    if (strTk == null)
    {
      return null;
    }
    try
    {
      Matcher match = PATTERN.matcher(strTk.getStringValue().trim());

      if (match.matches())
      {
        int hours = Integer.parseInt(match.group(1));
        int mins = Integer.parseInt(match.group(2));
        int secs = Integer.parseInt(match.group(3));
        BigDecimal frac = new BigDecimal(0);
        if (match.group(4) != null)
        {
          // group 4 holds the whole fraction including the leading dot,
          // e.g. ".001005"
          frac = new BigDecimal(match.group(4));
        }

        // sign stays 0 without a zone, which zeroes both offsets and makes the last argument
        // false; e.g. "12:30:45.123-05:30" gives 12, 30, 45, 0.123, -5, -30 and true.
        int sign = 0;
        if (match.group(8) != null)
        {
          sign = match.group(8).equals("-") ? -1 : 1;
        }
        int tzhours = 0;
        if (match.group(9) != null && !match.group(9).equals(""))
        {
          tzhours = Integer.parseInt(match.group(9));
        }
        int tzmins = 0;
        if (match.group(10) != null && !match.group(10).equals(""))
        {
          tzmins = Integer.parseInt(match.group(10));
        }

        DateTime tValue = Convert.toDateTime(0, 0, 0, hours, mins,
                                             secs, frac,
                                             tzhours * sign,
                                             tzmins * sign, sign != 0);
        return m_tokenFactory.createTime(tValue.getTime());
      }
    }
    catch (NumberFormatException e)
    {
    }

    reportUserError(XQueryDynamicException.BAD_FORMAT, strTk.getStringValue(),
                    "HH:mm:ss(.S)?z?");
    return null;
  }
}
