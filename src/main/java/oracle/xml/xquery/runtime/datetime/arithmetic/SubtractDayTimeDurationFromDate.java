package oracle.xml.xquery.runtime.datetime.arithmetic;

import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DurationToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class SubtractDayTimeDurationFromDate extends ArithmeticIterator
{

  public SubtractDayTimeDurationFromDate(Context xctx,
                                         Context cctx,
                                         TokenIterator[] children)
  {
    super(xctx, cctx, children);
  }

  /**
   * Subtracts a dayTimeDuration from a date and returns a date.
   */
  public final Token operate(Token dt, Token dur) throws XQueryException
  {

    // The date is moved to offset zero so the timezone cannot shift the day during the
    // subtraction.
    Date tvalue = ((DateToken)dt).getDateValue();

    /**
     * This code removes the timezone effects for the date by making it
     * a data with zero offset. After the subtraction the date has the
     * correct year, month and day.
     */
    tvalue.adjustToTimezone(DayTimeDuration.ZERO);
    
    // Only the day-time part of the duration is used.
    DayTimeDuration dvalue = ((DurationToken)dur).getDurationValue().getDayTime();

    /**
     * This code to subtract the duration will invalidate the timzone but
     * as we already adjust it to the ZERO value it is valid.
     */  
    Date result = tvalue.subtract(dvalue);

    /**
     * Additional adjustment is required to bring back the date to one day
     * earlier, if the duration contains hours minutes or seconds.
     */
    if ((dvalue.getHours().intValue() > 0) || 
        (dvalue.getMinutes().intValue() > 0) || 
        (dvalue.getSeconds().signum() > 0))
      result = result.subtract(new DayTimeDuration(24, 0));

    return m_tokenFactory.createDate(result);
  }
}
