/*
 * A month value (month number plus optional timezone) that compares, prints and converts to a
 * DateTime. Conversion uses the default year and the day that Arith.maximumDayInMonthFor gives for
 * that year and month, at midnight, and then applies the stored zone.
 */
package oracle.xml.xquery.datetime;

import oracle.xml.xquery.exceptions.XQueryException;

public final class GMonth extends TimezonedQuantity {
    public GMonth(int month, DayTimeDuration timezone) {
        super(timezone);
        m_month = month;
    }

    public int getMonth() {
        return m_month;
    }

    public DateTime asDateTime() throws XQueryException {
        return (new DateTime(DEFAULT_YEAR, m_month,
                             Arith.maximumDayInMonthFor(DEFAULT_YEAR, m_month),
                             0, 0, 0, 0,
                             null)).
            adjustToTimezone(m_tz);
    }

    /**
     * Compares month numbers only, ignoring the timezone.
     */
    public final int compareTo(GMonth other) {
        if (m_month < other.m_month)
            return -1;
        else if (m_month > other.m_month)
            return 1;
        else
            return 0;
    }

    public final boolean equals(Object other) {
        return (other instanceof GMonth) && (compareTo((GMonth)other) == 0);
    }

    /**
     * Two dashes and a two-digit month, then the zone if present, e.g. month 2 with no zone gives
     * "--02".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(7);

        sb.append("--");
        Util.append2(sb, m_month);
        if (m_tz != null)
            appendTimezone(sb);

        return sb.toString();
    }

    public int hashCode() {
        return m_month;
    }

    private int m_month;
}
