package oracle.xml.xquery.runtime.datetime.ext;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Parses a string into a time value using a date format.
 *
 */
public final class TimeFromStringWithFormat extends DateTimeFormattingIterator
{
  /**
   * Create iterator.
   * @param context iterator context
   * @param staticContext iterator static context
   * @param subIters sub-iterators
   */
  public TimeFromStringWithFormat(Context context, Context staticContext,
                                  TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  /**
   * Create time token by parsing string token.
   * @param tk string token to parse
   * @param df date format
   * @param pattern date format as string
   * @return time token
   */
  protected Token format(Token tk, DateFormat df, String pattern)
    throws XQueryException, ParseException
  {
    final String timeStr = ((StringToken)tk).getStringValue();

    // Clearing removes the current date and time so that fields the format does not set stay at
    // their defaults.
    final Calendar cal = Calendar.getInstance();
    cal.clear();
    final Date t = df.parse(timeStr);
    cal.setTime(t);

    // A "z" or "Z" outside quoted text in the pattern counts as a zone in the format.
    Time ti = Convert.toDateTime(cal).getTime();

    // if the dateFormat does not have a time zone then
    // use zero time zone
    if (!hasZone(pattern)
        && (ti.getTimezone() != null))
    {
      // we want to use zero time zone
      // eventhough there is a time zone
      final Time tmpTime = ti.adjustToTimezone(DayTimeDuration.ZERO);
      // Without a zone in the format, the time is moved to UTC and then stripped of its zone, so
      // the result has none.
      ti = tmpTime.removeTimezone(tmpTime.getTimezone(), null);
    }
    else
    {
      // With a zone in the format the parsed time is normalized to UTC but keeps its zone.
      ti = ti.adjustToTimezone(DayTimeDuration.ZERO);
    }

    return m_tokenFactory.createTime(ti);
  }
}
