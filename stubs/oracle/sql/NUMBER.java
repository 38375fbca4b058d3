package oracle.sql;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

/**
 * Stand-in for the database's exact number type. Its byte form here is a 4-byte big-endian scale
 * followed by the two's-complement bytes of the unscaled value.
 */
public class NUMBER {

    private final BigDecimal m_value;

    /**
     * Oracle's own base-100 format is not read here; only bytes from toBytes below decode
     * correctly.
     */
    public NUMBER(byte[] bytes) {
        int scale = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
            | (bytes[3] & 0xFF);
        byte[] unscaled = new byte[bytes.length - 4];
        System.arraycopy(bytes, 4, unscaled, 0, unscaled.length);
        m_value = new BigDecimal(new BigInteger(unscaled), scale);
    }

    public static byte[] toBytes(int value) {
        return toBytes(BigDecimal.valueOf(value));
    }

    public static byte[] toBytes(BigDecimal value) {
        byte[] unscaled = value.unscaledValue().toByteArray();
        int scale = value.scale();
        byte[] out = new byte[4 + unscaled.length];
        out[0] = (byte) (scale >>> 24);
        out[1] = (byte) (scale >>> 16);
        out[2] = (byte) (scale >>> 8);
        out[3] = (byte) scale;
        System.arraycopy(unscaled, 0, out, 4, unscaled.length);
        return out;
    }

    /** whether the value is a whole number */
    public boolean isInt() {
        return m_value.signum() == 0 || m_value.stripTrailingZeros().scale() <= 0;
    }

    public int intValue() throws SQLException {
        try {
            return m_value.intValueExact();
        } catch (ArithmeticException e) {
            throw new SQLException("Numeric overflow: " + m_value);
        }
    }

    public BigDecimal bigDecimalValue() throws SQLException {
        return m_value;
    }
}
