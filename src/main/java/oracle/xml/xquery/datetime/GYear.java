/*
 * A year value held as a BigInteger, so it has no fixed range, together with an optional timezone.
 * It compares by year alone. It prints with a sign and at least four digits. It converts to
 * midnight on January 1 of that year, adjusted to its zone. setYear replaces the year in place.
 */
package oracle.xml.xquery.datetime;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;

public final class GYear extends TimezonedQuantity {
    public GYear(BigInteger year, DayTimeDuration timezone) {
        super(timezone);
        m_year = year;
    }

    public GYear(int year, DayTimeDuration timezone) {
        this(BigInteger.valueOf(year), timezone);
    }

    public void setYear(int year) {
        m_year = BigInteger.valueOf(year);
    }

    public BigInteger getYear() {
        return m_year;
    }

    public DateTime asDateTime() throws XQueryException {
        return (new DateTime(m_year, 1, 1, 0, 0, 0, 0, null)).
            adjustToTimezone(m_tz);
    }

    /**
     * Ordering uses the BigInteger year only; the timezone is ignored.
     */
    public final int compareTo(GYear other) {
        return m_year.compareTo(other.m_year);
    }

    public final boolean equals(Object other) {
        return (other instanceof GYear) && (compareTo((GYear)other) == 0);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(6);
        BigInteger t = m_year;

        // The sign is written separately because Util.append4 rejects negative values and pads
        // only the magnitude.
        if (t.compareTo(BigInteger.ZERO) < 0) {
            sb.append('-');
            t = t.negate();
        }

        // Pads to at least four digits, e.g. -45 prints as "-0045" and 12345 prints unpadded.
        Util.append4(sb, t);

        if (m_tz != null)
            appendTimezone(sb);

        return sb.toString();
    }

    public int hashCode() {
        return m_year.intValue();
    }

    private BigInteger m_year;
}
