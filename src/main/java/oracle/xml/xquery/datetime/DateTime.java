package oracle.xml.xquery.datetime;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * An xs:dateTime, kept as Time keeps its fields: the date and the clock are stored in UTC when
 * there is a timezone (the local values when there is none), and the timezone, held by the Time,
 * is applied when the local fields are read. The day that the timezone carries the UTC date over
 * to the local one is the Time's carry day.
 */
public final class DateTime extends TimezonedQuantity {
    /**
     * The date's fields are the stored (UTC) date and its timezone is not used; the time gives the
     * stored clock and the timezone.
     */
    public DateTime(Date date, Time time) {
        super(time.getTimezone());
        // The timezone of the given date is dropped, not applied, so m_date never holds a
        // timezone; only the Time holds one.
        m_date = (date.getTimezone() == null) ? date :
            new Date(date.getYear(), date.getMonth(), date.getDay(), null);
        m_time = time;
    }

    /** The fields are the stored ones, as for new Time(...). */
    public DateTime(BigInteger year, int month, int day, int hour, int minute, int second,
                    int millisecond, DayTimeDuration timezone) {
        this(new Date(year, month, day, null),
             new Time(hour, minute, second, millisecond, timezone));
    }

    public DateTime(int year, int month, int day, int hour, int minute, int second,
                    int millisecond, DayTimeDuration timezone) {
        this(BigInteger.valueOf(year), month, day, hour, minute, second, millisecond, timezone);
    }

    public BigInteger getYear() {
        return getDateWithTimezone().getYear();
    }

    public int getMonth() {
        return getDateWithTimezone().getMonth();
    }

    public int getDay() {
        return getDateWithTimezone().getDay();
    }

    public int getHour() {
        return m_time.getHour();
    }

    public int getMinute() {
        return m_time.getMinute();
    }

    public BigDecimal getSecond() {
        return m_time.getSecond();
    }

    /** The time part, with this value's timezone. */
    public Time getTime() {
        return m_time;
    }

    /** The stored date with this value's timezone; for a zero or absent timezone that is the local date. */
    public Date getDate() {
        return new Date(m_date.getYear(), m_date.getMonth(), m_date.getDay(), m_tz);
    }

    /** The local date, with this value's timezone. */
    public Date getDateWithTimezone() {
        // The carry day turns the stored date into the local one. For example, 23:00 stored with
        // +02:00 reads as 01:00 on the next day, so the carry is 1.
        int carry = m_time.getCarryDay();
        Date local = (carry == 0) ? m_date : m_date.add(BigInteger.valueOf(carry));
        return new Date(local.getYear(), local.getMonth(), local.getDay(), m_tz);
    }

    /** Carries any clock field outside its range into the date. */
    public DateTime normalize() {
        // One-element out-parameter through which Time.add reports the whole days its clock
        // overflowed.
        BigInteger[] xcp = new BigInteger[1];
        // Adding a zero duration changes nothing but brings the clock fields into range.
        Time time = m_time.add(DayTimeDuration.ZERO, xcp, m_tz);
        return new DateTime(m_date.add(xcp[0]), time);
    }

    public DateTime add(DayTimeDuration dayTime) {
        BigInteger[] xcp = new BigInteger[1];
        Time time = m_time.add(dayTime, xcp, m_tz);
        return new DateTime(m_date.add(xcp[0]), time);
    }

    public DateTime subtract(DayTimeDuration dayTime) {
        return add(dayTime.negate());
    }

    /** The months are added to the local date, whose day is clamped to the new month's end. */
    public DateTime add(YearMonthDuration yearMonth) {
        // The clock is not changed below, so this carry also holds for the result.
        int carry = m_time.getCarryDay();
        // The months are added to the local date, since the day clamp depends on the local month,
        // e.g. a local January 31 plus P1M gives the end of February.
        Date local = getDateWithTimezone().add(yearMonth);
        // The carry is taken back off so the stored date stays UTC.
        return new DateTime(local.add(BigInteger.valueOf(-carry)), m_time);
    }

    public DateTime subtract(YearMonthDuration yearMonth) {
        return add(yearMonth.negate());
    }

    /** The difference between the two instants; both have a timezone or neither has. */
    public DayTimeDuration subtractYieldingDayTimeDuration(DateTime other) {
        // The stored dates already have the timezone folded in, so whole days plus the clock
        // difference give the span between the instants.
        long days = m_date.toEpochDay() - other.m_date.toEpochDay();
        return new DayTimeDuration(BigDecimal.valueOf(days * 86400L)).
            add(m_time.subtractNormalized(other.m_time));
    }

    /**
     * As fn:adjust-dateTime-to-timezone: a value without timezone gets the timezone and keeps its
     * local fields; one with a timezone keeps its instant; a null timezone removes the timezone
     * and keeps the local fields.
     */
    public DateTime adjustToTimezone(DayTimeDuration timezone) throws XQueryException {
        // Without a current timezone there is nothing to remove, and the same object is returned.
        if (timezone == null)
            return (m_tz == null) ? this : removeTimezone(m_tz);
        if (timezone.compareTo(MIN_TIMEZONE) < 0 || timezone.compareTo(MAX_TIMEZONE) > 0)
            throw XQueryDynamicException.BAD_TIMEZONE.create(timezone);
        if (m_tz == null)
            return addTimezone(timezone);
        // The stored fields are the instant, so only the timezone is swapped.
        return new DateTime(m_date, m_time.setTimezone(timezone));
    }

    /** Takes the fields as local time in the given timezone and attaches it. */
    public DateTime addTimezone(DayTimeDuration timezone) {
        BigInteger[] xcp = new BigInteger[1];
        Time time = m_time.addTimezone(timezone, xcp);
        return new DateTime(m_date.add(xcp[0]), time);
    }

    /** The local time of this instant in the given timezone, without a timezone. */
    public DateTime removeTimezone(DayTimeDuration timezone) {
        BigInteger[] xcp = new BigInteger[1];
        Time time = m_time.removeTimezone(timezone, xcp);
        return new DateTime(m_date.add(xcp[0]), time);
    }

    /** Orders by instant; values with and without timezone must be aligned by the caller. */
    public final int compareTo(DateTime other) {
        // The stored dates are compared first, and the clock breaks ties.
        long a = m_date.toEpochDay(), b = other.m_date.toEpochDay();
        if (a != b)
            return (a < b) ? -1 : 1;
        return m_time.compareNormalized(other.m_time);
    }

    /** Equal when both have or both lack a timezone and they are the same instant. */
    public final boolean equals(Object other) {
        // A value with a timezone and one without are never equal, even with identical fields.
        return (other instanceof DateTime) &&
            ((m_tz == null) == (((DateTime)other).m_tz == null)) &&
            compareTo((DateTime)other) == 0;
    }

    public int hashCode() {
        long d = m_date.toEpochDay();
        // The 64-bit epoch day is folded into 32 bits before the clock's hash is mixed in.
        return (int)(d ^ (d >>> 32)) * 31 + m_time.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        // The local date is printed, not the stored UTC one.
        Date local = getDateWithTimezone();
        Date.appendDate(sb, local.getYear(), local.getMonth(), local.getDay());
        sb.append('T');
        sb.append(m_time.toString());
        return sb.toString();
    }

    private final Date m_date;
    private final Time m_time;
}
