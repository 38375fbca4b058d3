/*
 * A duration made of an optional year-month part and an optional day-time part. The getters
 * substitute the matching ZERO constant for an absent part, so compareTo, equals, isNegative and
 * hashCode treat a missing part as zero. hasYearMonth, hasDayTime and toString still see which
 * parts were actually supplied.
 */
package oracle.xml.xquery.datetime;

import java.io.Serializable;
import java.math.BigInteger;

public final class Duration implements Serializable {
    private static final long serialVersionUID = -365707850624735778L;

    public Duration(YearMonthDuration yearMonth, DayTimeDuration dayTime) {
        m_yearMonth = yearMonth;
        m_dayTime = dayTime;
    }

    public Duration(YearMonthDuration yearMonth) {
        m_yearMonth = yearMonth;
        m_dayTime = null;
    }

    public Duration(DayTimeDuration dayTime) {
        m_yearMonth = null;
        m_dayTime = dayTime;
    }

    public DayTimeDuration getDayTime() {
        return (m_dayTime != null) ? m_dayTime : DayTimeDuration.ZERO;
    }

    public YearMonthDuration getYearMonth() {
        return (m_yearMonth != null) ? m_yearMonth : YearMonthDuration.ZERO;
    }

    public final boolean hasDayTime() {
        return (m_dayTime != null);
    }

    public final boolean hasYearMonth() {
        return (m_yearMonth != null);
    }

    /**
     * Orders by the year-month part and consults the day-time part only on a tie, so any
     * difference in months decides before any amount of days or seconds.
     */
    public final int compareTo(Duration other) {
        int relation = getYearMonth().compareTo(other.getYearMonth());
        if (relation != 0)
            return relation;
        else
            return getDayTime().compareTo(other.getDayTime());
    }

    public final boolean equals(Object other) {
        return (other instanceof Duration) && (compareTo((Duration)other) == 0);
    }

    /**
     * Negative when either part reports itself negative.
     */
    public boolean isNegative() {
        return (getDayTime().isNegative() || getYearMonth().isNegative());
    }

    public String toString() {
        // A day-time part alone, or paired with a year-month whose integer value is zero, prints
        // as just the day-time string.
        if (m_dayTime != null &&
            (m_yearMonth == null || m_yearMonth.getIntegerValue().compareTo(BigInteger.ZERO) == 0))
            return m_dayTime.toString();

        // The day-time test is a reference comparison with the shared DayTimeDuration.ZERO
        // instance, so only that instance counts as absent here; a distinct zero-valued day-time
        // reaches the concatenation below.
        if (m_yearMonth != null &&
            (m_dayTime == null || m_dayTime == DayTimeDuration.ZERO))
            return m_yearMonth.toString();

        assert m_yearMonth != null && m_yearMonth.getIntegerValue().compareTo(BigInteger.ZERO) != 0;
        assert m_dayTime != null && m_dayTime != DayTimeDuration.ZERO;

        StringBuilder sb = new StringBuilder(30);

        // Both parts are printed as one string, e.g. a year-month of "P1Y2M" and a day-time of
        // "P3DT4H" give "P1Y2M3DT4H".
        sb.append(m_yearMonth.toString());

        // append the day-time part without its leading "P" (or "-P")
        String str;
        char ch;
        // A day-time printing as PT0S adds nothing, leaving only the year-month text.
        if (!(str = m_dayTime.toString()).equals("PT0S")) {
            if ((ch = str.charAt(0)) == '-')
                sb.append(str.substring(2));
            else
                sb.append(str.substring(1));
        }
        return sb.toString();
    }

    /**
     * Derived from the truncated int values of both parts, with absent parts read as zero.
     */
    public int hashCode() {
        int i = getYearMonth().getIntegerValue().intValue(),
            j = getDayTime().getDecimalValue().intValue();

        return (i << 14) & j;
    }

    /**
     * Either field may be null when that part was not supplied.
     */
    private YearMonthDuration   m_yearMonth;
    private DayTimeDuration     m_dayTime;

    public static final Duration ZERO = new Duration(YearMonthDuration.ZERO, DayTimeDuration.ZERO);
}
