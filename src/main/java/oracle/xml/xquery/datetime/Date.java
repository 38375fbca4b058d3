package oracle.xml.xquery.datetime;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * An xs:date: the local year, month and day, with an optional timezone. Years follow XML Schema
 * 1.0, which has no year 0: -0001 is followed by 0001 (and -0001 counts as a leap year).
 * Adding or subtracting a dayTimeDuration moves the date by whole days only; callers that need
 * the hours to count go through asDateTime().
 */
public final class Date extends TimezonedQuantity {
    /**
     * The fields are not checked. A month or day out of range is kept as given, and toEpochDay()
     * and normalizeComponents() carry it over.
     */
    public Date(BigInteger year, int month, int day, DayTimeDuration timezone) {
        super(timezone);
        m_year = year;
        m_month = month;
        m_day = day;
    }

    public Date(int year, int month, int day, DayTimeDuration timezone) {
        this(BigInteger.valueOf(year), month, day, timezone);
    }

    public BigInteger getYear() {
        return m_year;
    }

    public int getMonth() {
        return m_month;
    }

    public int getDay() {
        return m_day;
    }

    /** Midnight of this date, in this date's timezone. */
    public DateTime asDateTime() throws XQueryException {
        return (new DateTime(m_year, m_month, m_day, 0, 0, 0, 0, null)).adjustToTimezone(m_tz);
    }

    /** Carries a day or month outside its range into the month and year, e.g. Jan 32 is Feb 1. */
    public Date normalizeComponents() {
        return fromEpochDay(toEpochDay(), m_tz);
    }

    /** Adds a number of days. */
    public Date add(BigInteger days) {
        return fromEpochDay(toEpochDay() + days.longValue(), m_tz);
    }

    /** Adds the whole days of the duration; hours, minutes and seconds are ignored. */
    public Date add(DayTimeDuration dayTime) {
        return add(dayTime.getDays());
    }

    public Date subtract(DayTimeDuration dayTime) {
        return add(dayTime.getDays().negate());
    }

    /** Adds the months; a day past the end of the new month becomes its last day. */
    public Date add(YearMonthDuration yearMonth) {
        // Counts months from January of astronomical year 0. For 2001-01-31 plus P1M: 2001*12 + 0
        // + 1 = 24013, which is year 2001, month 2, and the day is cut to 28.
        long months = toAstronomical(m_year) * 12 + (m_month - 1) +
            yearMonth.getIntegerValue().longValue();
        BigInteger year = fromAstronomical(floorDiv(months, 12));
        // floorDiv keeps the month in 1..12 for negative counts. -0001-01 minus P1M gives -1
        // months, which is astronomical year -1, month 12, shown as -0002-12.
        int month = (int)(months - floorDiv(months, 12) * 12) + 1;
        int day = Math.min(m_day, Arith.maximumDayInMonthFor(year, month));
        return new Date(year, month, day, m_tz);
    }

    public Date subtract(YearMonthDuration yearMonth) {
        return add(yearMonth.negate());
    }

    /**
     * As fn:adjust-date-to-timezone: midnight of this date is adjusted and its date taken; a null
     * timezone removes the timezone and keeps the date.
     */
    public Date adjustToTimezone(DayTimeDuration timezone) throws XQueryException {
        return asDateTime().adjustToTimezone(timezone).getDateWithTimezone();
    }

    /** Drops the timezone; the fields are local already, so the date stays as it is. */
    public Date removeTimezone(DayTimeDuration timezone) {
        return new Date(m_year, m_month, m_day, null);
    }

    /** Orders by the starting instant; values with and without timezone must not be mixed. */
    public final int compareTo(Date other) {
        long a = startMinute(), b = other.startMinute();
        return (a < b) ? -1 : ((a > b) ? 1 : 0);
    }

    /** Equal when both have or both lack a timezone and they start at the same instant. */
    public final boolean equals(Object other) {
        // A date with timezone +00:00 and one without are never equal, even when they start at the
        // same minute.
        return (other instanceof Date) && ((m_tz == null) == (((Date)other).m_tz == null)) &&
            compareTo((Date)other) == 0;
    }

    public int hashCode() {
        long k = startMinute();
        return (int)(k ^ (k >>> 32));
    }

    // the first minute of this date, counted in UTC from 1970-01-01 when there is a timezone
    private long startMinute() {
        // For example, 1970-01-02 at +01:00 starts at 1*1440 - 60 = 1380 minutes.
        return toEpochDay() * 1440 - (getTimezoneHours() * 60 + getTimezoneMinutes());
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(16);
        appendDate(sb, m_year, m_month, m_day);
        if (m_tz != null)
            appendTimezone(sb);
        return sb.toString();
    }

    /*package*/ static void appendDate(StringBuilder sb, BigInteger year, int month, int day) {
        // A negative year is written as '-' followed by its magnitude.
        if (year.signum() < 0) {
            sb.append('-');
            year = year.negate();
        }
        Util.append4(sb, year);
        sb.append('-');
        Util.append2(sb, month);
        sb.append('-');
        Util.append2(sb, day);
    }

    /** Days from 1970-01-01 (proleptic Gregorian); day and month may lie outside their ranges. */
    /*package*/ long toEpochDay() {
        // A month outside 1..12 is carried into the year, for example month 13 becomes January of
        // the next year.
        long y = toAstronomical(m_year) + Arith.fQuotient(m_month, 1, 13);
        int m = Arith.modulo(m_month, 1, 13);
        // March-based year, as in the usual civil-from-days algorithm
        if (m <= 2)
            y--;
        // floorDiv puts years before astronomical 0 into negative eras of 400 years (146097 days).
        long era = floorDiv(y, 400);
        long yoe = y - era * 400;
        // The day of the March-based year: March 1 gives 0. Days past the month's end simply count
        // forward.
        long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + m_day - 1;
        long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
        // 719468 is the day number of 1970-01-01 counted from 0000-03-01. For 1970-01-01, y=1969,
        // era=4, doe=135080, and 4*146097 + 135080 - 719468 = 0.
        return era * 146097 + doe - 719468;
    }

    /*package*/ static Date fromEpochDay(long z, DayTimeDuration timezone) {
        z += 719468;
        long era = floorDiv(z, 146097);
        long doe = z - era * 146097;
        // The three divisions take out the leap days, so the last day of a 400-year era still
        // gives yoe 399.
        long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
        long y = yoe + era * 400;
        long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
        long mp = (5 * doy + 2) / 153;
        int d = (int)(doy - (153 * mp + 2) / 5 + 1);
        int m = (int)(mp < 10 ? mp + 3 : mp - 9);
        // Months 1 and 2 belong to the next civil year.
        if (m <= 2)
            y++;
        return new Date(fromAstronomical(y), m, d, timezone);
    }

    // XML Schema 1.0 year -1 is astronomical year 0
    private static long toAstronomical(BigInteger year) {
        long y = year.longValue();
        // -1 becomes 0 and -2 becomes -1, so the year arithmetic has no gap at zero. Positive
        // years are unchanged.
        return (y < 0) ? y + 1 : y;
    }

    private static BigInteger fromAstronomical(long y) {
        // Astronomical 0 becomes -1, since XML Schema 1.0 has no year 0.
        return BigInteger.valueOf((y <= 0) ? y - 1 : y);
    }

    private static long floorDiv(long x, long y) {
        long q = x / y;
        // Rounds toward negative infinity: floorDiv(-1, 12) is -1, where -1 / 12 gives 0.
        return ((x % y != 0) && ((x < 0) != (y < 0))) ? q - 1 : q;
    }

    private final BigInteger m_year;
    private final int m_month;
    private final int m_day;
}
