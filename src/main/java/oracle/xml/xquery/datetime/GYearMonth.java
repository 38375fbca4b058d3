/*
 * A year-and-month value with an unbounded BigInteger year and an optional timezone. Ordering
 * compares the year, and only on equal years the month. The printed form is a signed, zero-padded
 * year, a dash and a two-digit month, then the zone. Conversion to DateTime uses the day that
 * Arith.maximumDayInMonthFor gives for that year and month, at midnight, adjusted to the zone.
 */
package oracle.xml.xquery.datetime;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;

public final class GYearMonth extends TimezonedQuantity {
    public GYearMonth(BigInteger year, int month, DayTimeDuration timezone) {
        super(timezone);
        m_year = year;
        m_month = month;
    }

    public GYearMonth(int year, int month, DayTimeDuration timezone) {
        this(BigInteger.valueOf(year), month, timezone);
    }

    /**
     * Mutates this instance, replacing the year with the int widened to BigInteger.
     */
    public void setYear(int year) {
        m_year = BigInteger.valueOf(year);
    }

    public BigInteger getYear() {
        return m_year;
    }

    public int getMonth() {
        return m_month;
    }

    public DateTime asDateTime() throws XQueryException {
        return (new DateTime(m_year, m_month,
                             Arith.maximumDayInMonthFor(m_year, m_month),
                             0, 0, 0, 0,
                             null)).
            adjustToTimezone(m_tz);
    }

    /**
     * The year comparison uses BigInteger.compareTo; the month is compared only when the years are
     * equal, and the timezone never takes part.
     */
    public final int compareTo(GYearMonth other) {
        int cmp = m_year.compareTo(other.m_year);

        if (cmp != 0)
            return cmp;
        else if (m_month < other.m_month)
            return -1;
        else if (m_month > other.m_month)
            return 1;
        else
            return 0;
    }

    public final boolean equals(Object other) {
        return (other instanceof GYearMonth) && (compareTo((GYearMonth)other) == 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(10);
        BigInteger t = m_year;

        // The minus sign is emitted by hand because append4 only accepts non-negative magnitudes.
        if (t.compareTo(BigInteger.ZERO) < 0) {
            sb.append('-');
            t = t.negate();
        }

        // e.g. year 999, month 3 and no zone yield "0999-03".
        Util.append4(sb, t);

        sb.append('-');
        Util.append2(sb, m_month);

        if (m_tz != null)
            appendTimezone(sb);

        return sb.toString();
    }

    public int hashCode() {
        return (m_year.intValue() << 4) & m_month;
    }

    private BigInteger m_year;
    private int m_month;
}
