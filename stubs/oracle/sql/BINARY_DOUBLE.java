package oracle.sql;

/**
 * Stand-in for the database's binary double type: 8 IEEE 754 bytes, big-endian.
 */
public class BINARY_DOUBLE {

    private final double m_value;

    public BINARY_DOUBLE(double value) {
        m_value = value;
    }

    public BINARY_DOUBLE(byte[] bytes) {
        long bits = 0;
        for (int i = 0; i < 8; i++)
            bits = (bits << 8) | (bytes[i] & 0xFF);
        m_value = Double.longBitsToDouble(bits);
    }

    public byte[] getBytes() {
        long bits = Double.doubleToLongBits(m_value);
        byte[] out = new byte[8];
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) bits;
            bits >>>= 8;
        }
        return out;
    }

    public String stringValue() {
        return Double.toString(m_value);
    }
}
