/*
 * A month-and-day value with an optional timezone. It orders by month and then by day. It prints
 * as "--MM-DD" followed by the zone. It converts to a midnight DateTime in the default year,
 * adjusted to its zone.
 */
package oracle.xml.xquery.datetime;

import oracle.xml.xquery.exceptions.XQueryException;

public final class GMonthDay extends TimezonedQuantity {
    public GMonthDay(int month, int day, DayTimeDuration timezone) {
        super(timezone);
        m_month = month;
        m_day = day;
    }

    public int getMonth() {
        return m_month;
    }

    public int getDay() {
        return m_day;
    }

    public DateTime asDateTime() throws XQueryException {
        return (new DateTime(DEFAULT_YEAR, m_month, m_day, 0, 0, 0, 0, null)).
            adjustToTimezone(m_tz);
    }

    /**
     * Month decides first and day only breaks ties, so 01-31 sorts before 02-01; the timezone is
     * not consulted.
     */
    public final int compareTo(GMonthDay other) {
        if (m_month < other.m_month)
            return -1;
        else if (m_month > other.m_month)
            return 1;
        else if (m_day < other.m_day)
            return -1;
        else if (m_day > other.m_day)
            return 1;
        else
            return 0;
    }

    public final boolean equals(Object other) {
        return (other instanceof GMonthDay) && (compareTo((GMonthDay)other) == 0);
    }

    /**
     * Two-digit month and day joined by a dash, e.g. month 12 and day 25 give "--12-25".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(8);

        sb.append("--");
        Util.append2(sb, m_month);
        sb.append('-');
        Util.append2(sb, m_day);
        if (m_tz != null)
            appendTimezone(sb);

        return sb.toString();
    }

    public int hashCode() {
        return (m_month << 5) & m_day;
    }

    private int m_month;
    private int m_day;
}
