package oracle.xml.xquery.datetime;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An xs:dayTimeDuration held as one signed number of seconds (with fraction). The day, hour,
 * minute and second components all carry the sign of the whole, so -P1DT2H gives days -1 and
 * hours -2; timezones are kept as such durations (-05:30 is hours -5, minutes -30).
 */
public final class DayTimeDuration implements Serializable {
    private static final long serialVersionUID = 4216489275370146322L;

    public DayTimeDuration(BigDecimal seconds) {
        // A null value stands for zero.
        m_value = (seconds == null) ? BigDecimal.ZERO : seconds;
    }

    /** Whole seconds plus a fraction (which may be null). */
    public DayTimeDuration(BigInteger seconds, BigDecimal fraction) {
        this((fraction == null) ? new BigDecimal(seconds) : new BigDecimal(seconds).add(fraction));
    }

    /** A timezone offset given in minutes. */
    public DayTimeDuration(int minutes) {
        this(BigDecimal.valueOf(60L * minutes));
    }

    /** Hours and minutes, both with the sign of the offset. */
    public DayTimeDuration(int hours, int minutes) {
        this(BigDecimal.valueOf(3600L * hours + 60L * minutes));
    }

    public DayTimeDuration(int days, int hours, int minutes, int seconds, BigDecimal fraction) {
        // The sum is taken in long, so large day counts do not overflow int. The components should
        // share one sign.
        this(BigInteger.valueOf(86400L * days + 3600L * hours + 60L * minutes + seconds), fraction);
    }

    /** Any component may be null, standing for zero. */
    public DayTimeDuration(BigInteger days, BigInteger hours, BigInteger minutes, BigDecimal seconds) {
        this(total(days, hours, minutes, seconds));
    }

    private static BigDecimal total(BigInteger days, BigInteger hours, BigInteger minutes,
                                    BigDecimal seconds) {
        BigInteger whole = BigInteger.ZERO;
        if (days != null)
            whole = whole.add(days.multiply(SECONDS_PER_DAY));
        if (hours != null)
            whole = whole.add(hours.multiply(SECONDS_PER_HOUR));
        if (minutes != null)
            whole = whole.add(minutes.multiply(SECONDS_PER_MINUTE));
        BigDecimal result = new BigDecimal(whole);
        return (seconds == null) ? result : result.add(seconds);
    }

    /** The whole duration in seconds. */
    public BigDecimal getDecimalValue() {
        return m_value;
    }

    public BigInteger getDays() {
        // Each component is cut from the magnitude and then given the sign. For -93600 s, 93600 /
        // 86400 gives days -1 and the remaining 7200 s give hours -2, where floor division would
        // give -2 days and +22 hours.
        return signed(wholeAbs().divide(SECONDS_PER_DAY));
    }

    public BigInteger getHours() {
        return signed(wholeAbs().mod(SECONDS_PER_DAY).divide(SECONDS_PER_HOUR));
    }

    public BigInteger getMinutes() {
        return signed(wholeAbs().mod(SECONDS_PER_HOUR).divide(SECONDS_PER_MINUTE));
    }

    /** The seconds within the minute, with the fraction. */
    public BigDecimal getSeconds() {
        BigDecimal abs = m_value.abs();
        // Drops the whole minutes from the magnitude, e.g. 125.5 becomes 125.5 - 120 = 5.5.
        BigDecimal sec = abs.subtract(new BigDecimal(abs.toBigInteger().subtract(
            abs.toBigInteger().mod(SECONDS_PER_MINUTE))));
        return (m_value.signum() < 0) ? sec.negate() : sec;
    }

    private BigInteger wholeAbs() {
        return m_value.abs().toBigInteger();
    }

    private BigInteger signed(BigInteger v) {
        return (m_value.signum() < 0) ? v.negate() : v;
    }

    public boolean isNegative() {
        return m_value.signum() < 0;
    }

    public DayTimeDuration negate() {
        return new DayTimeDuration(m_value.negate());
    }

    public DayTimeDuration add(DayTimeDuration other) {
        return new DayTimeDuration(m_value.add(other.m_value));
    }

    public DayTimeDuration subtract(DayTimeDuration other) {
        return new DayTimeDuration(m_value.subtract(other.m_value));
    }

    /** The product is rounded half up to Time.DEFAULT_SCALE fraction digits. */
    public DayTimeDuration multiply(BigDecimal factor) {
        return new DayTimeDuration(round(m_value.multiply(factor)));
    }

    /** The divisor must not be zero; the quotient is rounded like multiply's product. */
    public DayTimeDuration divide(BigDecimal divisor) {
        // A zero divisor makes BigDecimal throw ArithmeticException.
        return new DayTimeDuration(round(m_value.divide(divisor, Time.DEFAULT_SCALE,
                                                        BigDecimal.ROUND_HALF_UP)));
    }

    private static BigDecimal round(BigDecimal v) {
        // Only results finer than DEFAULT_SCALE are rounded; coarser ones keep their digits.
        if (v.scale() > Time.DEFAULT_SCALE)
            v = v.setScale(Time.DEFAULT_SCALE, BigDecimal.ROUND_HALF_UP);
        // Every zero result is returned as BigDecimal.ZERO, so zero has a single form.
        return (v.signum() == 0) ? BigDecimal.ZERO : v.stripTrailingZeros();
    }

    public final int compareTo(DayTimeDuration other) {
        return m_value.compareTo(other.m_value);
    }

    public final boolean equals(Object other) {
        return (other instanceof DayTimeDuration) && (compareTo((DayTimeDuration)other) == 0);
    }

    public int hashCode() {
        // equals ignores scale, so the hash must too: 1.0 and 1.00 both strip to 1. Every zero
        // hashes to 0 whatever its scale.
        return (m_value.signum() == 0) ? 0 : m_value.stripTrailingZeros().hashCode();
    }

    /** The canonical form, e.g. "-P1DT2H30M1.5S"; zero prints "PT0S". */
    public String toString() {
        if (m_value.signum() == 0)
            return "PT0S";

        StringBuilder sb = new StringBuilder(20);
        if (m_value.signum() < 0)
            sb.append('-');
        sb.append('P');

        // Magnitudes are used here because the sign is printed once, in front.
        BigInteger days = getDays().abs(), hours = getHours().abs(), minutes = getMinutes().abs();
        BigDecimal seconds = getSeconds().abs();

        if (days.signum() != 0)
            sb.append(days).append('D');
        if (hours.signum() != 0 || minutes.signum() != 0 || seconds.signum() != 0) {
            sb.append('T');
            if (hours.signum() != 0)
                sb.append(hours).append('H');
            if (minutes.signum() != 0)
                sb.append(minutes).append('M');
            if (seconds.signum() != 0)
                sb.append(seconds.stripTrailingZeros().toPlainString()).append('S');
        }
        return sb.toString();
    }

    private final BigDecimal m_value;

    private static final BigInteger SECONDS_PER_MINUTE = BigInteger.valueOf(60),
                                    SECONDS_PER_HOUR = BigInteger.valueOf(3600),
                                    SECONDS_PER_DAY = BigInteger.valueOf(86400);

    public static final DayTimeDuration ZERO = new DayTimeDuration(BigDecimal.ZERO);
}
