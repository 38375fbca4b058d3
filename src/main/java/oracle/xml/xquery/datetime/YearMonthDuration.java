package oracle.xml.xquery.datetime;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * An xs:yearMonthDuration held as one signed number of months; the year and month components
 * carry the sign of the whole, so -P1Y2M gives years -1 and months -2.
 */
public final class YearMonthDuration implements Serializable {
    private static final long serialVersionUID = -2754165405398174311L;

    public YearMonthDuration(BigInteger months) {
        // A null value stands for zero.
        m_months = (months == null) ? BigInteger.ZERO : months;
    }

    /** Either component may be null, standing for zero. */
    public YearMonthDuration(BigInteger years, BigInteger months) {
        this(((years == null) ? BigInteger.ZERO : years.multiply(Arith.MONTHS_PER_YEAR)).
             add((months == null) ? BigInteger.ZERO : months));
    }

    public YearMonthDuration(int years, int months) {
        // 12L keeps the product in long, so a large years value does not overflow int.
        this(BigInteger.valueOf(12L * years + months));
    }

    /** The whole duration in months. */
    public BigInteger getIntegerValue() {
        return m_months;
    }

    public BigInteger getYears() {
        // The magnitude is split and then signed, so -14 months gives years -1 and months -2.
        BigInteger y = m_months.abs().divide(Arith.MONTHS_PER_YEAR);
        return (m_months.signum() < 0) ? y.negate() : y;
    }

    public BigInteger getMonths() {
        BigInteger m = m_months.abs().mod(Arith.MONTHS_PER_YEAR);
        return (m_months.signum() < 0) ? m.negate() : m;
    }

    public boolean isNegative() {
        return m_months.signum() < 0;
    }

    public YearMonthDuration negate() {
        return new YearMonthDuration(m_months.negate());
    }

    public YearMonthDuration add(YearMonthDuration other) {
        return new YearMonthDuration(m_months.add(other.m_months));
    }

    public YearMonthDuration subtract(YearMonthDuration other) {
        return new YearMonthDuration(m_months.subtract(other.m_months));
    }

    /** The product is rounded to the nearest month, halves away from zero. */
    public YearMonthDuration multiply(BigDecimal factor) {
        // ROUND_HALF_UP rounds halves away from zero: 2.5 months gives 3 and -2.5 gives -3.
        return new YearMonthDuration(new BigDecimal(m_months).multiply(factor).
                                     setScale(0, BigDecimal.ROUND_HALF_UP).toBigInteger());
    }

    /** The divisor must not be zero; the quotient is rounded like multiply's product. */
    public YearMonthDuration divide(BigDecimal divisor) {
        // A zero divisor makes BigDecimal throw ArithmeticException.
        return new YearMonthDuration(new BigDecimal(m_months).
                                     divide(divisor, 0, BigDecimal.ROUND_HALF_UP).toBigInteger());
    }

    public final int compareTo(YearMonthDuration other) {
        return m_months.compareTo(other.m_months);
    }

    public final boolean equals(Object other) {
        return (other instanceof YearMonthDuration) &&
            (compareTo((YearMonthDuration)other) == 0);
    }

    public int hashCode() {
        return m_months.hashCode();
    }

    /** The canonical form, e.g. "-P1Y2M"; zero prints "P0M". */
    public String toString() {
        if (m_months.signum() == 0)
            return "P0M";

        StringBuilder sb = new StringBuilder(12);
        if (m_months.signum() < 0)
            sb.append('-');
        sb.append('P');

        BigInteger years = getYears().abs(), months = getMonths().abs();
        if (years.signum() != 0)
            sb.append(years).append('Y');
        if (months.signum() != 0)
            sb.append(months).append('M');
        return sb.toString();
    }

    private final BigInteger m_months;

    public static final YearMonthDuration ZERO = new YearMonthDuration(BigInteger.ZERO);
}
