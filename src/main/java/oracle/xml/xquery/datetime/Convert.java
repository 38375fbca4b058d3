/*
 * Converts between this package's date, time, duration and partial-date types and the Java
 * platform types Calendar, java.sql Date, Time and Timestamp, XMLGregorianCalendar and
 * javax.xml.datatype.Duration. The inbound date-time paths subtract the timezone offset from the
 * hour and minute and normalize the Time. The Time's carried day count is then subtracted from the
 * day before the Date is normalized. The outbound Calendar paths read the default DST offset
 * first, clear the Calendar and set fields, then call setTimezone. The localize methods shift
 * timezoned values to a context timezone and rethrow XQueryException as IllegalArgumentException.
 */
package oracle.xml.xquery.datetime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

public final class Convert {
  /**
   * The deprecated java.util.Date and java.sql field API counts years from 1900 and months from 0.
   */
  private static final int JAVA_UTIL_DATE_YEAR_OFFSET = 1900;
  private static final int JAVA_UTIL_DATE_MONTH_OFFSET = 1;
  
  /**
   * Builds a Date with no timezone from the deprecated getters, e.g. getYear 124 and getMonth 0
   * give year 2024, month 1.
   */
  public static Date toDate(java.sql.Date sqlDate){
    return new Date(BigInteger.valueOf(sqlDate.getYear() + JAVA_UTIL_DATE_YEAR_OFFSET),
                    sqlDate.getMonth() + JAVA_UTIL_DATE_MONTH_OFFSET,
                    sqlDate.getDate(),
                    null);
  }

  /**
   * setTime fills every Calendar field again after clear, so the zone offset of the default
   * timezone is read back by toDateTime(Calendar).
   */
  public static DateTime toDateTime(java.util.Date date){
    Calendar c = Calendar.getInstance();
    // clear milliseconds and timezone
    c.clear();
    // set date
    c.setTime(date);
    return toDateTime(c);
  }
    
  public static java.util.Date toDate(DateTime dt){
      Calendar c = toCalendar(dt);
      return c.getTime();
  }

  /**
   * Only the whole seconds come from the Calendar; the fraction comes from the nanosecond field
   * with scale 9. The result has no timezone, so it keeps the local wall-clock fields of the
   * default zone.
   */
  public static DateTime toDateTime(Timestamp ts) {
      GregorianCalendar c = new GregorianCalendar();
      c.setTimeInMillis(ts.getTime());

      Date date = new Date(BigInteger.valueOf(c.get(Calendar.YEAR)),
              c.get(Calendar.MONTH) + 1,
              c.get(Calendar.DAY_OF_MONTH),
              null);

      BigDecimal second = Util.minScaleBigDecimal(ts.getNanos(), 9);

      // The nanoseconds are suppose to be positive integer value in the java.sql.Timestamp
      Time time = new Time(c.get(Calendar.HOUR_OF_DAY),
              c.get(Calendar.MINUTE),
              c.get(Calendar.SECOND),
              second,
              null);
      return new DateTime(date, time);
   }
  
  /**
   * If the Calendar has a zone offset, the offset is subtracted from the hour and minute before
   * the Calendar's own values are added. For +05:30, min is 330, so hour starts at -5 and minute
   * at -30, because Java's % keeps the sign of min. Normalizing the Time may carry a day count,
   * which is subtracted from the day-of-month.
   */
  public static DateTime toDateTime(Calendar c){
    // extract hour, minute, second, millisecond from Calendar
    int hour = 0;
    int minute = 0;
    
    DayTimeDuration timezone = null;
    if (hasTimezone(c)){
      int min = extractTimezoneAsMinutes(c);
      hour -= min / 60;
      minute -= min % 60;
      timezone = new DayTimeDuration(min);

    }
    hour += c.get(Calendar.HOUR_OF_DAY);
    minute += c.get(Calendar.MINUTE);
    int second = c.get(Calendar.SECOND);
    int millisecond = c.get(Calendar.MILLISECOND);
    Time time = new Time(hour, minute, second, millisecond, timezone);

    time.normalizeComponents();

    // Calendar months are 0-based, hence the +1.
    Date date = new Date(BigInteger.valueOf(c.get(Calendar.YEAR)),
                         c.get(Calendar.MONTH) + 1,
                         c.get(Calendar.DAY_OF_MONTH) - time.getCarryDay(),
                         null);
    return new DateTime(date.normalizeComponents(), time);
  }

  /**
   * Same offset arithmetic as the Calendar overload. getTimezone gives minutes or FIELD_UNDEFINED,
   * and the fractional second is passed as the library's BigDecimal.
   */
  public static DateTime toDateTime(XMLGregorianCalendar c){
    // extract hour, minute, second, millisecond from XMLGregorianCalendar
    int hour = 0;
    int minute = 0;

    DayTimeDuration timezone = null;
    int min = c.getTimezone();
    if (min != DatatypeConstants.FIELD_UNDEFINED) {
      hour -= min / 60;
      minute -= min % 60;
      timezone = new DayTimeDuration(min);
    }
    hour += c.getHour();
    minute += c.getMinute();
    int second = c.getSecond();
    BigDecimal millisecond = c.getFractionalSecond();
    Time time = new Time(hour, minute, second, millisecond, timezone);

    time.normalizeComponents();

    Date date = new Date(c.getEonAndYear(),
                         c.getMonth(),
                         c.getDay() - time.getCarryDay(),
                         null);
    return new DateTime(date.normalizeComponents(), time);
  }

  /**
   * The timezone arrives as separate hour and minute parts, which are subtracted one by one; e.g.
   * -05:00 adds 5 to the hour.
   */
  public static DateTime toDateTime(int yearValue, int monthValue, int dayValue,
		  					int hourValue, int minuteValue, int secondValue, 
		  					BigDecimal fractionalSecondValue, int timezoneHourValue, 
		  					int timezoneMinuteValue, boolean includeTimezone) {
	int hour = 0;
	int minute = 0;
	DayTimeDuration timezone = null;
	if(includeTimezone) {
		timezone = new DayTimeDuration(timezoneHourValue * 60 + timezoneMinuteValue);
		hour -= timezoneHourValue;
		minute -= timezoneMinuteValue;
	}
	hour += hourValue;
	minute += minuteValue;
    int second = secondValue;
    BigDecimal millisecond = fractionalSecondValue;
    Time time = new Time(hour, minute, second, millisecond, timezone);
    time.normalizeComponents();

    Date date = new Date(yearValue,
                         monthValue,
                         dayValue - time.getCarryDay(),
                         null);
    return new DateTime(date.normalizeComponents(), time);
  }
   
  /**
   * The deprecated getters give whole seconds only, and the Time gets neither a fraction nor a
   * timezone.
   */
  public static Time toTime(java.sql.Time sqlTime){
    return new Time(
          sqlTime.getHours(), sqlTime.getMinutes(), sqlTime.getSeconds(), null, null);
  }

  public static Calendar toCalendar(Date d){
    Calendar c = Calendar.getInstance();
    // Read before clear(), this is the default zone's DST offset for the current instant;
    // setTimezone compares it with the DST offset of the stored date.
    int defaultTimezone = c.get(Calendar.DST_OFFSET);

    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.YEAR, d.getYear().intValue());
    c.set(Calendar.MONTH, d.getMonth() - 1);
    c.set(Calendar.DAY_OF_MONTH, d.getDay());
	setTimezone(c, d.getTimezone(), defaultTimezone);
    return c;
  }

  public static Calendar toCalendar(Time t){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);

    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.HOUR_OF_DAY, t.getHour());
    c.set(Calendar.MINUTE, t.getMinute());
    c.set(Calendar.SECOND, t.getSecond().intValue());
    // Fractional seconds are cut to milliseconds by truncation, as for a dateTime.
    c.set(Calendar.MILLISECOND, t.getSecond().movePointRight(3).intValue() % 1000);
	setTimezone(c, t.getTimezone(), defaultTimezone);
    return c;
  }

  /**
   * The second is split into whole seconds and milliseconds, e.g. 59.9999 gives 59 and 999, since
   * intValue drops the rest.
   */
  public static Calendar toCalendar(DateTime dt){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);
    // clear milliseconds and timezone
    c.clear();
    
    int year=dt.getYear().intValue();
    c.set(Calendar.YEAR, year);
    c.set(Calendar.MONTH, dt.getMonth() - 1);
    c.set(Calendar.DAY_OF_MONTH, dt.getDay());
    c.set(Calendar.HOUR_OF_DAY, dt.getHour());
    c.set(Calendar.MINUTE, dt.getMinute());

    BigDecimal second = dt.getSecond();
    int iSecond = second.intValue();
    int millisecond = second.subtract(BigDecimal.valueOf(iSecond)).
                        movePointRight(3).intValue();
    c.set(Calendar.SECOND, iSecond);
    c.set(Calendar.MILLISECOND, millisecond);
    
    setTimezone(c, dt.getTimezone(), defaultTimezone);
    
    return c;
  }
  
  /**
   * Whole seconds and the fraction are passed separately; the timezone is converted by
   * toXMLGregorianCalendarTimeZone.
   */
  public static XMLGregorianCalendar toXMLGregorianCalendar(DateTime dt, DatatypeFactory dtFactory){
    DayTimeDuration tz = dt.getTimezone();
    BigDecimal second = dt.getSecond();
    int iSecond = second.intValue();
    BigDecimal fractionalSecond = second.subtract(BigDecimal.valueOf(iSecond));
    XMLGregorianCalendar c =
      dtFactory.newXMLGregorianCalendar(dt.getYear(),
                                        dt.getMonth(),
                                        dt.getDay(),
                                        dt.getHour(),
                                        dt.getMinute(),
                                        iSecond,
                                        fractionalSecond,
                                        toXMLGregorianCalendarTimeZone(tz));
    return c;
  }

  /**
   * The integer part of the duration's decimal value divided by 60, truncated toward zero, or
   * FIELD_UNDEFINED when there is no timezone.
   */
  private static int toXMLGregorianCalendarTimeZone(DayTimeDuration timezone) {
    return (timezone != null) ?
      timezone.getDecimalValue().toBigInteger().intValue()/60 : DatatypeConstants.FIELD_UNDEFINED;
  }

  /**
   * Only year and month are set, so other fields keep cleared defaults; the same pattern is used
   * for each partial-date type below.
   */
  public static Calendar toCalendar(GYearMonth gYM){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);
    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.YEAR, gYM.getYear().intValue());
    c.set(Calendar.MONTH, gYM.getMonth() - 1);
	setTimezone(c, gYM.getTimezone(), defaultTimezone);

    return c;
  }

  public static Calendar toCalendar(GMonth gM){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);
    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.MONTH, gM.getMonth() - 1);
	setTimezone(c, gM.getTimezone(), defaultTimezone);
    return c;
  }

  public static Calendar toCalendar(GYear gY){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);
    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.YEAR, gY.getYear().intValue());
	setTimezone(c, gY.getTimezone(), defaultTimezone);
    return c;
  }

  public static Calendar toCalendar(GMonthDay gMD){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);
    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.DAY_OF_MONTH, gMD.getDay());
    c.set(Calendar.MONTH, gMD.getMonth() - 1);
	setTimezone(c, gMD.getTimezone(), defaultTimezone);
    return c;
  }

  public static Calendar toCalendar(GDay gD){
    Calendar c = Calendar.getInstance();
    int defaultTimezone = c.get(Calendar.DST_OFFSET);
    // clear milliseconds and timezone
    c.clear();
    c.set(Calendar.DAY_OF_MONTH, gD.getDay());
	setTimezone(c, gD.getTimezone(), defaultTimezone);
    return c;
  }

  public static java.sql.Date toSqlDate(Date d){
    int year = d.getYear().intValue() - JAVA_UTIL_DATE_YEAR_OFFSET;
    int month = d.getMonth() - JAVA_UTIL_DATE_MONTH_OFFSET;
    int day = d.getDay();
    return new java.sql.Date(year, month, day);
  }

  /**
   * The three ints passed in order are hour, minute and whole seconds; any fraction and the
   * timezone are dropped.
   */
  public static java.sql.Time toSqlTime(Time t){
    int year = t.getHour();
    int month = t.getMinute();
    int day = t.getSecond().intValue();
    return new java.sql.Time(year, month, day);
  }

  public static Timestamp toSqlTimestamp(DateTime dt){
    int year = dt.getYear().intValue() - JAVA_UTIL_DATE_YEAR_OFFSET;
    int month = dt.getMonth() - JAVA_UTIL_DATE_MONTH_OFFSET;
    int day = dt.getDay();
    int hour = dt.getHour();
    int minute = dt.getMinute();
    BigDecimal second = dt.getSecond();
    // The fraction is cut to 9 digits and its unscaled value is the nanosecond count:
    // 12.3456789012 gives whole second 12 and fraction 0.345678901, so nanos is 345678901.
    BigDecimal roundedSecond = second.setScale(0, BigDecimal.ROUND_DOWN);
    BigDecimal fraction = second.subtract(roundedSecond).setScale(9, BigDecimal.ROUND_DOWN);
    int wholeSecond = roundedSecond.intValue();
    int nanos = fraction.unscaledValue().intValue();

    return new Timestamp(year, month, day, hour, minute, wholeSecond, nanos);
  }

  /**
   * Each to-G method below attaches a timezone only when the Calendar's zone offset is set;
   * otherwise the value has none.
   */
  public static GYear toGYear(Calendar c){
    DayTimeDuration timezone = hasTimezone(c)?
      new DayTimeDuration(extractTimezoneAsMinutes(c)) : null;
    return new GYear(BigInteger.valueOf(c.get(Calendar.YEAR)),timezone);
  }

  public static GYearMonth toGYearMonth(Calendar c){
    DayTimeDuration timezone = hasTimezone(c)?
      new DayTimeDuration(extractTimezoneAsMinutes(c)): null;
    return new GYearMonth(BigInteger.valueOf(c.get(Calendar.YEAR)),
                          c.get(Calendar.MONTH) + 1,
                          timezone);
  }

  public static GMonth toGMonth(Calendar c){
    DayTimeDuration timezone = hasTimezone(c)?
      new DayTimeDuration(extractTimezoneAsMinutes(c)): null;
    return new GMonth(c.get(Calendar.MONTH) + 1,timezone);
  }
  
  public static GDay toGDay(Calendar c){
    DayTimeDuration timezone = hasTimezone(c)?
      new DayTimeDuration(extractTimezoneAsMinutes(c)): null;
    return new GDay(c.get(Calendar.DAY_OF_MONTH),timezone);
  }
  
  public static GMonthDay toGMonthDay(Calendar c){
    DayTimeDuration timezone = hasTimezone(c)?
      new DayTimeDuration(extractTimezoneAsMinutes(c)): null;
    return new GMonthDay(c.get(Calendar.MONTH) + 1,
                         c.get(Calendar.DAY_OF_MONTH),
                         timezone);
  }

  /**
   * getOffset includes DST at the Calendar's instant, and the milliseconds are converted to
   * minutes, e.g. 19800000 ms gives 330.
   */
  public static DayTimeDuration toDayTimeDuration(TimeZone tz, Calendar c) {
    int min = tz.getOffset(c.getTimeInMillis()) / (1000 * 60);
    return new DayTimeDuration(min);
  }
  
  /**
   * getField gives null for absent fields, and the library reports magnitudes with a separate
   * sign. Each half is built only when at least one of its fields is present and is negated when
   * the sign is negative. A zero sign yields Duration.ZERO.
   */
  public static Duration toDuration(javax.xml.datatype.Duration duration) {
    int sign = duration.getSign();
    if (sign == 0) {
      return Duration.ZERO;
    }
      
    BigInteger yearValue =
      (BigInteger)duration.getField(DatatypeConstants.YEARS);
    BigInteger monthValue =
      (BigInteger)duration.getField(DatatypeConstants.MONTHS);
    YearMonthDuration yearMonth = null;
    if (yearValue != null || monthValue != null) {
      yearMonth = new YearMonthDuration(yearValue, monthValue);
      if (sign < 0) {
        yearMonth = yearMonth.negate();
      }
    }
    BigInteger dayValue =
      (BigInteger)duration.getField(DatatypeConstants.DAYS);
    BigInteger hourValue =
      (BigInteger)duration.getField(DatatypeConstants.HOURS);
    BigInteger minuteValue =
      (BigInteger)duration.getField(DatatypeConstants.MINUTES);
    BigDecimal secondValue =
      (BigDecimal)duration.getField(DatatypeConstants.SECONDS);
    DayTimeDuration dayTime = null;
    if (dayValue != null ||
        hourValue != null||
        minuteValue != null ||
        secondValue != null) {
      dayTime = new DayTimeDuration(dayValue, hourValue, minuteValue, secondValue);
      if (sign < 0) {
        dayTime = dayTime.negate();
      }
    }
    return new Duration(yearMonth, dayTime);
  }
  
  /**
   * Three cases: year-month only passes absolute values with a sign flag, day-time only is rebuilt
   * by parsing duration.toString(), and a mixed duration passes all six absolute values.
   */
  public static javax.xml.datatype.Duration toDuration(Duration duration, 
                                                       DatatypeFactory dtFactory) {
    boolean positive = !duration.isNegative();
    if (!duration.hasDayTime()) {
      YearMonthDuration yearMonth = duration.getYearMonth();
      BigInteger year = yearMonth.getYears();
      BigInteger month = yearMonth.getMonths();
      return dtFactory.newDurationYearMonth(positive,
                                            year.abs(),
                                            month.abs());
    }
    if (!duration.hasYearMonth()) {
      return dtFactory.newDurationDayTime(duration.toString());
    }
    YearMonthDuration yearMonth = duration.getYearMonth();
    BigInteger year = yearMonth.getYears();
    BigInteger month = yearMonth.getMonths();
    DayTimeDuration dayTime = duration.getDayTime();
    BigInteger day = dayTime.getDays();
    BigInteger hour = dayTime.getHours();
    BigInteger minute = dayTime.getMinutes();
    BigDecimal second = dayTime.getSeconds();
    return dtFactory.newDuration(positive,
                                 year.abs(),
                                 month.abs(),
                                 day.abs(),
                                 hour.abs(),
                                 minute.abs(),
                                 second.abs());
  }

  private static boolean hasTimezone(Calendar c){
    // Calendar fields stay unset after clear() until they are set or computed, so a cleared
    // Calendar reports no timezone here.
    return c.isSet(Calendar.ZONE_OFFSET);
  }

  private static int extractTimezoneAsMinutes(Calendar c) {
    int timezone = c.get(Calendar.ZONE_OFFSET); //rawOffset|initial, in milliseconds, before any adjustments
    // DST is added only when that field is itself set; the sum is in milliseconds, so 3600000 plus
    // 3600000 gives 120 minutes.
    if (c.isSet(Calendar.DST_OFFSET)){
      timezone += c.get(Calendar.DST_OFFSET);
    }
    timezone /= 1000*60;
        
    return timezone;
  }

  /**
   * With a timezone, ZONE_OFFSET gets the whole offset in milliseconds and DST is zeroed. Without
   * one, get(DST_OFFSET) makes the Calendar compute the default zone's DST for the stored date. If
   * that DST differs from the current one, the time is shifted by the difference. Both zone fields
   * are then cleared, so hasTimezone reports none.
   */
  private static void setTimezone(Calendar c, DayTimeDuration timezone, int defaultTimezone) {
	if(timezone != null){
	  c.set(Calendar.ZONE_OFFSET, (timezone.getHours().intValue() * 60 + timezone.getMinutes().intValue()) * 60 * 1000);
	  c.set(Calendar.DST_OFFSET, 0);
	} else {
	  int dstOffset = c.get(Calendar.DST_OFFSET);
	  if(dstOffset != defaultTimezone) {
	    c.add(Calendar.MILLISECOND, dstOffset - defaultTimezone);
	  }
	  c.clear(Calendar.ZONE_OFFSET);
	  c.clear(Calendar.DST_OFFSET);
	}
  }
  
  /**
   * A value without a timezone is returned as is; otherwise it is moved to the context timezone
   * and that timezone is then removed.
   */
  public static DateTime localize(DateTime arg, Context ctx) {
    if (arg.getTimezone() == null) {
      return arg;
    }
    try {
      DayTimeDuration tz = ctx.getTimeZone();
      DateTime localized =
        arg.adjustToTimezone(tz).removeTimezone(tz);
      return localized;
    }
    catch(XQueryException e) {
      IllegalArgumentException iae = new IllegalArgumentException();
      iae.initCause(e);
      throw iae;
    }
  }

  public static DateTime localize2(DateTime arg, Context ctx) {
    if (arg.getTimezone() == null) {
      return arg;
    }
    try {
      // Unlike localize, the offset comes from the context's current TimeZone at the instant of
      // arg, so DST for that date is taken into account.
      DayTimeDuration tz = toDayTimeDuration(ctx.getCurrentTime().getTimeZone(),toCalendar(arg));
      DateTime localized =
        arg.adjustToTimezone(tz).removeTimezone(tz);
      return localized;
    }
    catch(XQueryException e) {
      IllegalArgumentException iae = new IllegalArgumentException();
      iae.initCause(e);
      throw iae;
    }
  }

  public static Time localize(Time arg, Context ctx) {
    if (arg.getTimezone() == null) {
      return arg;
    }
    try {
      DayTimeDuration tz = ctx.getTimeZone();
      Time localized =
        arg.adjustToTimezone(tz).removeTimezone(tz, new BigInteger[1]);
      return localized;
    }
    catch(XQueryException e) {
      IllegalArgumentException iae = new IllegalArgumentException();
      iae.initCause(e);
      throw iae;
    }
  }
  
  public static Date localize(Date arg, Context ctx) {
    if (arg.getTimezone() == null) {
      return arg;
    }
    try {
      DayTimeDuration tz = ctx.getTimeZone();
      Date localized =
        arg.adjustToTimezone(tz).removeTimezone(tz);
      return localized;
    }
    catch(XQueryException e) {
      IllegalArgumentException iae = new IllegalArgumentException();
      iae.initCause(e);
      throw iae;
    }
  }
  
  /*
   * Return the timezone of a given Calendar, as a DayTimeDuration.
   */
  public static final DayTimeDuration getTimeZone(Calendar c) {
      // Unlike extractTimezoneAsMinutes, both offsets are read whether or not they are set, e.g.
      // 3600000 raw plus 3600000 DST gives 120 minutes.
      int rawOffset = c.get(Calendar.ZONE_OFFSET);
      int dstOffset = c.get(Calendar.DST_OFFSET);
      int min = (rawOffset + dstOffset) / 1000/*millis*/ / 60/*secs*/;
      return new DayTimeDuration(min);
    }
}
