package oracle.xml.xquery.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;

import org.junit.Test;

/**
 * The date and duration rules the date functions and operators rest on: arithmetic with month
 * ends and timezones, comparison of instants, timezone adjustment, and the duration values.
 */
public class DateTimeArithmeticTest
{
  private static DayTimeDuration tz(int hours)
  {
    // Only whole hours are made here; the minutes are always 0.
    return new DayTimeDuration(hours, 0);
  }

  /** A dateTime given by its local fields in the given timezone (null: none). */
  private static DateTime local(int y, int m, int d, int h, int mi, int s, Integer tzHours)
    throws XQueryException
  {
    DateTime dt = new DateTime(y, m, d, h, mi, s, 0, null);
    // A value without a timezone keeps its fields when one is given, so the arguments stay the
    // local fields.
    return tzHours == null ? dt : dt.adjustToTimezone(tz(tzHours));
  }

  private static DayTimeDuration seconds(String s)
  {
    return new DayTimeDuration(new BigDecimal(s));
  }

  @Test
  public void addingDurationsToDatesAndDateTimes() throws XQueryException
  {
    // the local fields are kept, and a day-time duration carries over month ends
    DateTime dt = local(2002, 3, 7, 10, 0, 0, 5);
    assertEquals("2002-03-07T10:00:00+05:00", dt.toString());
    // 2664000 s is 30 days 20 hours: 03-07T10:00 + 30 days is 04-06T10:00, and 20 more hours gives
    // 04-07T06:00.
    assertEquals("2002-04-07T06:00:00+05:00", dt.add(seconds("2664000")).toString());

    // months are added to the local date and a day past the new month's end is clamped
    DateTime jan31 = local(2000, 1, 31, 23, 0, 0, -5);
    // 2000 is a leap year, so January 31 plus one month clamps to February 29.
    assertEquals("2000-02-29T23:00:00-05:00", jan31.add(new YearMonthDuration(0, 1)).toString());
    assertEquals("1999-01-31T23:00:00-05:00", jan31.subtract(new YearMonthDuration(1, 0)).toString());
    // 2001 is not a leap year, so February 29 plus one year clamps to February 28.
    assertEquals("2001-02-28", new Date(2000, 2, 29, null).add(new YearMonthDuration(1, 0)).toString());

    // a date moves by whole days only; the hours count through asDateTime
    Date d = new Date(2004, 10, 30, DayTimeDuration.ZERO);
    DayTimeDuration p3dt1h15m = new DayTimeDuration(3, 1, 15, 0, null);
    // October 30 plus 3 days is November 2; the 1H15M part is dropped.
    assertEquals("2004-11-02Z", d.add(p3dt1h15m).toString());
    assertEquals("2004-11-02Z", d.asDateTime().add(p3dt1h15m).getDateWithTimezone().toString());
    assertEquals("2004-10-27Z", d.subtract(p3dt1h15m).toString());

    // XML Schema 1.0 has no year 0: the day before 0001-01-01 is -0001-12-31
    assertEquals("-0001-12-31", new Date(1, 1, 1, null).add(BigInteger.valueOf(-1)).toString());
    assertEquals("0001-01-01", new Date(-1, 12, 31, null).add(BigInteger.ONE).toString());
    // February 2000 has 29 days, so day 31 is 2 days past its end: March 2.
    assertEquals("2000-03-02", new Date(2000, 2, 31, null).normalizeComponents().toString());
  }

  @Test
  public void comparingAndSubtractingInstants() throws XQueryException
  {
    // the same instant in two timezones
    DateTime a = local(2002, 4, 2, 12, 0, 0, -1);
    DateTime b = local(2002, 4, 2, 17, 0, 0, 4);
    // Both are 13:00Z: 12:00 at -01:00 and 17:00 at +04:00.
    assertEquals(0, a.compareTo(b));
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertTrue(local(2002, 4, 2, 12, 0, 1, -1).compareTo(b) > 0);

    // a difference across midnight and timezones
    DateTime c = local(2000, 10, 30, 6, 12, 0, -5);
    DateTime e = local(1999, 11, 28, 9, 0, 0, 0);
    // In UTC, c is 2000-10-30T11:12 and e is 1999-11-28T09:00. That gap is 335 days to 10-28 (Feb
    // 29 included), 2 more to 10-30, plus 2:12.
    assertEquals("P337DT2H12M", c.subtractYieldingDayTimeDuration(e).toString());
    assertEquals("-P337DT2H12M", e.subtractYieldingDayTimeDuration(c).toString());

    // dates are equal when they start at the same instant
    assertEquals(new Date(2002, 10, 10, tz(12)), new Date(2002, 10, 9, tz(-12)));
    assertFalse(new Date(2002, 10, 10, tz(12)).equals(new Date(2002, 10, 10, tz(-12))));
  }

  @Test
  public void adjustingTimezones() throws XQueryException
  {
    DateTime noTz = local(2002, 3, 7, 10, 0, 0, null);
    DateTime minus5 = local(2002, 3, 7, 10, 0, 0, -5);
    // a value without timezone gets the timezone and keeps its fields
    assertEquals("2002-03-07T10:00:00-10:00", noTz.adjustToTimezone(tz(-10)).toString());
    // a value with timezone keeps its instant
    assertEquals("2002-03-07T05:00:00-10:00", minus5.adjustToTimezone(tz(-10)).toString());
    assertEquals("2002-03-08T01:00:00+10:00", minus5.adjustToTimezone(tz(10)).toString());
    // no timezone: the local fields stay
    assertEquals("2002-03-07T10:00:00", minus5.adjustToTimezone(null).toString());
    // the local time in another timezone
    assertEquals("2002-03-07T15:00:00", minus5.removeTimezone(DayTimeDuration.ZERO).toString());

    // The date at +05:00 starts at 03-06T19:00Z, which is 03-06T09:00 at -10:00.
    assertEquals("2002-03-06-10:00",
                 new Date(2002, 3, 7, tz(5)).adjustToTimezone(tz(-10)).toString());
    // a time keeps its local fields when its timezone is removed (stored: 17:00 UTC)
    Time t = new Time(17, 0, 0, 0, tz(-7));
    assertEquals("10:00:00-07:00", t.toString());
    assertEquals("10:00:00", t.adjustToTimezone(null).toString());

    try {
      // 14 hours 1 minute is past the allowed range of -14:00 to +14:00.
      noTz.adjustToTimezone(new DayTimeDuration(14, 1));
      fail("a timezone beyond 14 hours is refused");
    } catch (XQueryException expected) {
      assertEquals("FODT0003", expected.getQName().getName());
    }
  }

  @Test
  public void durationValues()
  {
    DayTimeDuration dt = seconds("-93784.5");
    // 93784.5 s is 86400 + 7200 + 180 + 4.5; every component carries the sign.
    assertEquals("-P1DT2H3M4.5S", dt.toString());
    assertEquals(BigInteger.valueOf(-1), dt.getDays());
    assertEquals(BigInteger.valueOf(-2), dt.getHours());
    assertEquals(new BigDecimal("-4.5"), dt.getSeconds());
    assertEquals("PT0S", DayTimeDuration.ZERO.toString());
    assertEquals(-1, dt.compareTo(DayTimeDuration.ZERO));

    // a double factor is used with its binary value and rounded back
    assertEquals("PT4H33M", seconds("7800").multiply(new BigDecimal(2.1)).toString());
    // 95410.5 / 1.5 = 63607 s, which is 17 h (61200 s) + 40 min (2400 s) + 7 s.
    assertEquals("PT17H40M7S", seconds("95410.5").divide(new BigDecimal("1.5")).toString());

    YearMonthDuration ym = new YearMonthDuration(-1, -2);
    assertEquals("-P1Y2M", ym.toString());
    // -1 year -2 months is -14 months.
    assertEquals(BigInteger.valueOf(-14), ym.getIntegerValue());
    assertEquals("P0M", YearMonthDuration.ZERO.toString());
    // months are rounded to the nearest, halves away from zero
    assertEquals("P6Y9M", new YearMonthDuration(2, 11).multiply(new BigDecimal("2.3")).toString());
    // 31 months / 2 = 15.5, which rounds to 16 = 1Y4M.
    assertEquals("P1Y4M", new YearMonthDuration(2, 7).divide(new BigDecimal("2")).toString());

    // a duration orders by its year-month part first
    assertTrue(new Duration(new YearMonthDuration(0, 1)).compareTo(
                 new Duration(seconds("3456000"))) > 0);
  }
}
