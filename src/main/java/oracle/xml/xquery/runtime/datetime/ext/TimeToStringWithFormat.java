package oracle.xml.xquery.runtime.datetime.ext;

import java.text.DateFormat;
import java.util.Calendar;

import oracle.xml.xquery.datetime.Convert;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Formats a time value as a string using a date format.
 *
 */
public final class TimeToStringWithFormat extends DateTimeFormattingIterator
{
  /**
   * Create iterator.
   * @param context iterator context
   * @param staticContext iterator static context
   * @param subIters sub-iterators
   */
  public TimeToStringWithFormat(Context context, Context staticContext,
                                TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  /**
   * Create string token by formatting time token.
   * @param tk time token to format
   * @param df date format
   * @param pattern date format as string
   * @return string token
   */
  protected Token format(Token tk, DateFormat df, String pattern)
    throws XQueryException
  {
    Time tValue = ((TimeToken)tk).getTimeValue();

    // Normalized to UTC first, so the calendar built from it reflects the UTC time of day.
    tValue = tValue.adjustToTimezone(DayTimeDuration.ZERO);

    final Calendar tomPrint = Convert.toCalendar(tValue);

    // Any zone the format prints depends on the format's own time zone setting.
    return m_tokenFactory.createString(df.format(tomPrint.getTime()));
  }
}
