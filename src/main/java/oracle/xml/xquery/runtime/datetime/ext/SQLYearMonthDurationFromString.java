/*
 * Parses strings such as "-1-6" (an optionally negative year count, a dash and a month count) into
 * a year-month duration token. The text is matched untrimmed, so surrounding spaces lead to the
 * BAD_FORMAT error, as does a count too large for an int.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.datetime.YearMonthDuration;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SQLYearMonthDurationFromString extends FunctionIterator
{
  /**
   * Group 1 is the signed year, group 2 only the minus sign and group 3 the month; the month is
   * not range-checked here, so "1-15" matches.
   */
  private static final Pattern PATTERN = Pattern.compile(
      "((-)?\\d+)-(\\d+)");

  public SQLYearMonthDurationFromString(Context context,
                                        Context staticContext,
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
    if (strTk == null)
    {
      return null;
    }

    try
    {
      Matcher match = PATTERN.matcher(strTk.getStringValue());

      if (match.matches())
      {

        int year = Integer.parseInt(match.group(1));
        int month = Integer.parseInt(match.group(3));
        // the sign belongs to the whole duration, also when the year is zero
        if (match.group(2) != null)
        {
          // E.g. "-1-6" gives year -1 and month -6, and "-0-6" gives year 0 and month -6.
          month = -1 * month;
        }

        return m_tokenFactory.createYearMonthDuration(
                         new YearMonthDuration(year, month));
      }
    }
    catch (NumberFormatException e)
    {
    }

    reportUserError(XQueryDynamicException.BAD_FORMAT, strTk.getStringValue(),
                    "(-)?yy-MM");
    return null;
  }
}
