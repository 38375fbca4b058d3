/*
 * Base for date and time values that carry an optional timezone held as a day-time duration. The
 * constructor and the cloning static setTimezone both go through one private setter. That setter
 * stores the zone and caches its hours and minutes as ints, or zeros when there is no zone.
 * Subclasses use the cached parts for printing and time arithmetic, plus shared constants: the ±14
 * hour zone bounds and the default year and month used when building a DateTime.
 */
package oracle.xml.xquery.datetime;

import java.math.BigInteger;

public abstract class TimezonedQuantity implements Cloneable {
    protected TimezonedQuantity(DayTimeDuration tz) {
        setTimezone(tz);
    }

    public DayTimeDuration getTimezone() {
        return m_tz;
    }

    public int getTimezoneHours() {
        return m_hours;
    }

    public int getTimezoneMinutes() {
        return m_minutes;
    }

    protected void appendTimezone(StringBuilder sb) {
        int     h = m_hours, m = m_minutes;
        int     mt = h*60 + m;

        // A zero total offset prints as "Z", so a zone of +00:00 is never written numerically.
        if (mt == 0) {
            sb.append('Z');
            return;
        }

        // A negative total flips both parts for printing, e.g. -05:30 prints as "-05:30".
        if (mt < 0) {
            h *= -1;
            m *= -1;
            sb.append('-');
        } else
            sb.append('+');

        Util.append2(sb, h);
        sb.append(':');
        Util.append2(sb, m);
    }

    /**
     * Returns a shallow clone with the new zone, leaving the original untouched; a failing clone
     * is reported as IllegalArgumentException.
     */
    protected static TimezonedQuantity setTimezone(TimezonedQuantity instance,
                                                   DayTimeDuration timezone) {
        try {
            instance = (TimezonedQuantity)instance.clone();
        }
        catch (CloneNotSupportedException cnse) {
            throw new IllegalArgumentException(instance.toString());
        }

        instance.setTimezone(timezone);

        return instance;
    }

    private void setTimezone(DayTimeDuration tz) {
        m_tz = tz;

        if (m_tz != null) {
            m_hours = m_tz.getHours().intValue();
            m_minutes = m_tz.getMinutes().intValue();
        } else {
            m_hours = 0;
            m_minutes = 0;
        }
    }

    protected DayTimeDuration   m_tz;

    /**
     * Cached from m_tz by setTimezone; both are 0 when there is no zone.
     */
    private int         m_hours = 0, m_minutes = 0;

    /**
     * Bounds enforced by Time.adjustToTimezone, which throws BAD_TIMEZONE outside them.
     */
    protected static final DayTimeDuration MIN_TIMEZONE = new DayTimeDuration(-14, 0),
                                           MAX_TIMEZONE = new DayTimeDuration(14, 0);

    protected static final BigInteger DEFAULT_YEAR = BigInteger.valueOf(1972);
    protected static final int DEFAULT_MONTH = 12;
    protected static final Time ZERO_TIME = new Time(0, 0, 0, 0, null);
}
