/*
 * A day of the month (day number plus optional timezone) that compares, prints and converts to a
 * DateTime. Conversion places the day in the default year and month at midnight, then applies the
 * stored zone through DateTime.adjustToTimezone.
 */
package oracle.xml.xquery.datetime;

import oracle.xml.xquery.exceptions.XQueryException;

public final class GDay extends TimezonedQuantity {
    public GDay(int day, DayTimeDuration timezone) {
        super(timezone);
        m_day = day;
    }

    public int getDay() {
        return m_day;
    }

    public DateTime asDateTime() throws XQueryException {
        return (new DateTime(DEFAULT_YEAR, DEFAULT_MONTH, m_day, 0, 0, 0, 0, null)).
            adjustToTimezone(m_tz);
    }

    /**
     * Only the day number is compared; the timezone plays no part in ordering or equality.
     */
    public final int compareTo(GDay other) {
        if (m_day < other.m_day)
            return -1;
        else if (m_day > other.m_day)
            return 1;
        else
            return 0;
    }

    public final boolean equals(Object other) {
        return (other instanceof GDay) && (compareTo((GDay)other) == 0);
    }

    /**
     * Three dashes, two-digit day, then the zone if any, e.g. day 5 with a +05:00 zone gives
     * "---05+05:00".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(8);

        sb.append("---");
        Util.append2(sb, m_day);
        if (m_tz != null)
            appendTimezone(sb);

        return sb.toString();
    }

    public int hashCode() {
        return m_day;
    }

    private int m_day;
}
