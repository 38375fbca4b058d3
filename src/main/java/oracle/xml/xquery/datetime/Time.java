/*
 * A time of day with optional fractional seconds and an optional timezone. The hour, minute,
 * second and fraction fields hold a clock from which getHour and getMinute derive the local view
 * by adding the zone offset, and m_day keeps the negated day carry of that addition. Arithmetic
 * and zone changes work on the stored fields with carries through Arith.fQuotient and Arith.modulo
 * and return new Time objects. Whole-day overflow is reported through an optional one-element
 * BigInteger array. Each constructor call and normalizeComponents finish by recomputing m_day and
 * the hash, which comparison and hashing rely on.
 */
package oracle.xml.xquery.datetime;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.common.BEA_DecimalToken;

public final class Time extends TimezonedQuantity {
    public static final int DEFAULT_SCALE = 7;

    public Time(int hour, int min, int sec, BigDecimal fs, DayTimeDuration timezone) {
        super(timezone);
        m_hour = hour;
        m_min = min;
        m_sec = sec;
        assert fs == null || fs.abs().compareTo(ONE) < 0;
        // A zero fraction is stored as null, so "no fraction" has a single representation;
        // compareNormalized and subtract treat null as zero.
        m_fs = (fs == null) ? null : ((fs.compareTo(ZERO) == 0) ? null : fs);

        setCarryDay();
        setHashCode();
    }

    // m_day holds the negated day carry produced by applying the timezone
    private void setCarryDay() {
        // Same carry arithmetic as getHour, e.g. stored 22:30 with a +05:30 zone: minutes 30+30=60
        // carry 1, hours 22+1+5=28, so m_day is -1 and the local time is 04:00.
        int carryToHoursFromMins = Arith.fQuotient(m_min + getTimezoneMinutes(), 60);
        m_day = -Arith.fQuotient(m_hour + carryToHoursFromMins + getTimezoneHours(), 24);
    }

    private void setHashCode() {
        // Seconds since midnight of the stored clock, ignoring fraction and zone, e.g. 01:02:03
        // gives 3723.
        m_hash = 3600*m_hour + 60*m_min + m_sec;
    }

    public Time(int hour, int min, int sec, int ms, DayTimeDuration timezone) {
        // Milliseconds become a scale-3 decimal, e.g. 250 becomes 0.250; zero becomes null.
        this(hour, min, sec,
             (ms == 0) ? null : BigDecimal.valueOf(ms, 3), timezone);
    }

    public int getHour() {
        int carryToHoursFromMins = Arith.fQuotient(m_min + getTimezoneMinutes(), 60);
        return Arith.modulo(m_hour + carryToHoursFromMins + getTimezoneHours(), 24);
    }

    public int getMinute() {
        return Arith.modulo(m_min + getTimezoneMinutes(), 60);
    }

    /**
     * Stored whole seconds plus the fraction; the zone never shifts seconds, so no adjustment is
     * applied.
     */
    public BigDecimal getSecond() {
        if (m_fs == null)
            return BigDecimal.valueOf(m_sec);
        else
            return m_fs.add(BigDecimal.valueOf(m_sec));
    }

    public int getCarryDay() {
        return -m_day;
    }

    public final int compareTo(Time other) {
        // Mixing a zoned and an unzoned time is rejected with IllegalArgumentException rather than
        // ordered.
        if ((m_tz == null) != (other.m_tz == null))
            throw new IllegalArgumentException();

        // The day carry is compared before the clock fields; compareNormalized then compares the
        // stored clocks directly.
        if (m_day < other.m_day)
            return -1;
        else if (m_day > other.m_day)
            return 1;

        return compareNormalized(other);
    }

    /*package*/ final int compareNormalized(Time other) {
        if (m_hour < other.m_hour)
            return -1;
        else if (m_hour > other.m_hour)
            return 1;
        else if (m_min < other.m_min)
            return -1;
        else if (m_min > other.m_min)
            return 1;
        else if (m_sec < other.m_sec)
            return -1;
        else if (m_sec > other.m_sec)
            return 1;

        // A null fraction is compared as zero against the other side's fraction.
        if (m_fs == null) {
            if (other.m_fs == null)
                return 0;
            else
                return ZERO.compareTo(other.m_fs);
        } else if (other.m_fs == null)
            return m_fs.compareTo(ZERO);
        else
            return m_fs.compareTo(other.m_fs);
    }

    public final boolean equals(Object other) {
        return (other instanceof Time) && (compareTo((Time)other) == 0);
    }

    /*package*/ void normalizeComponents() {
        if (m_fs != null) {
            // Whole seconds inside the fraction are folded into m_sec, then a negative fraction
            // borrows one second, e.g. fraction -0.25 with m_sec 10 becomes 0.75 with m_sec 9.
            BigInteger intSecond = m_fs.toBigInteger();

            if (!BigInteger.ZERO.equals(intSecond)) {
                m_fs = m_fs.subtract(new BigDecimal(intSecond));
                m_sec += intSecond.intValue();
            }

            if (m_fs.signum() < 0) {
                m_fs = ONE.add(m_fs);
                m_sec--;
            }
        }

        m_min += Arith.fQuotient(m_sec, 60);
        m_sec = Arith.modulo(m_sec, 60);

        m_hour += Arith.fQuotient(m_min, 60);
        m_min = Arith.modulo(m_min, 60);

        m_day = Arith.fQuotient(m_hour, 24);
        m_hour = Arith.modulo(m_hour, 24);

        // Recomputes the zone-based carry and the hash, since both read the fields just changed.
        setCarryDay();
        setHashCode();
    }

    public Time add(DayTimeDuration dayTime, BigInteger[] xcp, DayTimeDuration timezone) {
        // Seconds are summed as decimals before splitting, e.g. 10:59:30.5 plus 45.7 seconds gives
        // 76.2, so 76 whole and 0.2; 76 carries one minute leaving 16 seconds, minute 60 carries
        // one hour, giving 11:00:16.2.
        BigDecimal totalSecond = getSecond().add(dayTime.getSeconds());
        BigInteger intSecond = totalSecond.toBigInteger();
        // toBigInteger truncates toward zero, so a negative total leaves a negative fraction,
        // which the next step moves into [0, 1) by borrowing a second.
        BigDecimal fractionalSecond = totalSecond.subtract(new BigDecimal(intSecond));
        int second = intSecond.intValue();

        if (fractionalSecond.signum() < 0) {
            fractionalSecond = ONE.add(fractionalSecond);
            second--;
        }

        int carryTo = Arith.fQuotient(second, 60);
        second = Arith.modulo(second, 60);
        int totalMinute = m_min + dayTime.getMinutes().intValue() + carryTo;
        int minute = Arith.modulo(totalMinute, 60);
        carryTo = Arith.fQuotient(totalMinute, 60);
        int totalHour = m_hour + dayTime.getHours().intValue() + carryTo;
        int hour = Arith.modulo(totalHour, 24);
        // The caller passes a one-element array to learn the whole days spilled out, namely the
        // duration's own days plus the hour carry; with null the overflow is silently dropped.
        if (xcp != null) {
            int carryToDay = Arith.fQuotient(totalHour, 24);
            xcp[0] = dayTime.getDays().add(BigInteger.valueOf(carryToDay));
        }

        // The zone argument is attached as given, so callers choose whether the result is zoned
        // independently of the arithmetic.
        return new Time(hour, minute, second, fractionalSecond, timezone);
    }

    public Time subtract(DayTimeDuration dayTime, BigInteger[] xcp, DayTimeDuration timezone) {
        return add(dayTime.negate(), xcp, timezone);
    }

    /**
     * Differences the stored clocks only and ignores m_day, e.g. 10:00:00 minus 08:30:15.5 gives
     * 5384.5 seconds.
     */
    public DayTimeDuration subtractNormalized(Time other) {
        int carry = m_hour - other.m_hour;
        int totalMinute = m_min - other.m_min + carry*60;
        int totalSecond = m_sec - other.m_sec + totalMinute*60;
        BigDecimal fractionalSecond = (m_fs != null ? m_fs : ZERO).
            subtract(other.m_fs != null ? other.m_fs : ZERO).
            add(BigDecimal.valueOf(totalSecond));

        return new DayTimeDuration(fractionalSecond);
    }

    /**
     * Like subtractNormalized but first adds 24 hours per unit of m_day difference, so times whose
     * zone shifts them across midnight differ by the right amount.
     */
    public DayTimeDuration subtract(Time other) {
        int carry = m_day - other.m_day;
        int totalHour = m_hour - other.m_hour + carry*24;
        int totalMinute = m_min - other.m_min + totalHour*60;
        int totalSecond = m_sec - other.m_sec + totalMinute*60;
        BigDecimal fractionalSecond = (m_fs != null ? m_fs : ZERO).
            subtract(other.m_fs != null ? other.m_fs : ZERO).
            add(BigDecimal.valueOf(totalSecond));

        return new DayTimeDuration(fractionalSecond);
    }

    public Time adjustToTimezone(DayTimeDuration timezone) throws XQueryException {
        return adjustToTimezone(timezone, null);
    }

    public Time setTimezone(DayTimeDuration timezone) throws XQueryException {
        // Keeps the stored clock and changes only the zone, so getHour and getMinute report that
        // clock shifted by the new offset.
        return new Time(m_hour, m_min, m_sec, m_fs, timezone);
    }

    public Time normalizeToUTC() throws XQueryException {
        // Moves to zone Z with adjustToTimezone, then gives a clone of that result the original
        // zone back through TimezonedQuantity's two-argument setTimezone, which sets only the
        // inherited zone fields.
        return (Time)setTimezone(adjustToTimezone(DayTimeDuration.ZERO), getTimezone());
    }

    /**
     * Sets xcp element 0 (if given) to the number of days carried by the
     * adjustment, or to 0 when this Time already has a timezone.
     */
    protected Time adjustToTimezone(DayTimeDuration timezone, BigInteger[] xcp) throws XQueryException {
        // A null target removes the zone and keeps the local time: the stored UTC clock is shifted
        // forward by the offset. The zone must lie within plus or minus 14 hours.
        if (timezone == null)
            return (m_tz == null) ? this :
                add(m_tz, xcp, null);
        else if (timezone.compareTo(MIN_TIMEZONE) < 0 || timezone.compareTo(MAX_TIMEZONE) > 0)
            throw XQueryDynamicException.BAD_TIMEZONE.create(timezone);
        else {
            // An unzoned time gets the offset subtracted from its stored clock, so getHour, which
            // adds it back, shows the same local hour, e.g. local 10:00 with +02:00 stores 08:00.
            if (m_tz == null)
                return subtract(timezone, xcp, timezone);
            else {
                if (xcp != null)
                    xcp[0] = BigInteger.ZERO;

                // An already zoned time keeps its stored clock and only swaps the zone, so no days
                // are carried.
                return new Time(m_hour, m_min, m_sec, m_fs, timezone);
            }
        }
    }

    /**
     * Unlike adjustToTimezone, this neither checks the 14-hour range nor special-cases an existing
     * zone; it always subtracts the offset.
     */
    public Time addTimezone(DayTimeDuration timezone, BigInteger[] xcp) {
        return subtract(timezone, xcp, timezone);
    }

    /**
     * Shifts the stored clock forward by the offset and drops the zone, with no range check.
     */
    public Time removeTimezone(DayTimeDuration timezone, BigInteger[] xcp) {
        return add(timezone, xcp, null);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(10);

        // Hour and minute come from the zone-adjusted getters, while seconds come straight from
        // m_sec because offsets never touch seconds.
        Util.append2(sb, getHour());
        sb.append(':');
        Util.append2(sb, getMinute());
        sb.append(':');
        Util.append2(sb, m_sec);

        if (m_fs != null && m_fs.compareTo(ZERO) != 0)
            sb.append(BEA_DecimalToken.serialize(m_fs).substring(1));

        if (m_tz != null)
            appendTimezone(sb);

        return sb.toString();
    }

    public int hashCode() {
        return m_hash;
    }

    /**
     * Negated day carry from applying the zone to the stored clock; set by setCarryDay.
     */
    private int m_day;
    private int m_hour;
    private int m_min;
    private int m_sec;
    /**
     * Fractional seconds in (-1, 1) as the constructor accepts them, or null when zero.
     */
    private BigDecimal m_fs;
    private int m_hash;

    private static final BigDecimal ZERO = BigDecimal.valueOf(0), ONE = BigDecimal.valueOf(1);
}
