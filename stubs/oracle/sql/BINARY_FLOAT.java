package oracle.sql;

/**
 * Stand-in for the database's binary float type: 4 IEEE 754 bytes, big-endian.
 */
public class BINARY_FLOAT {

    private final float m_value;

    public BINARY_FLOAT(float value) {
        m_value = value;
    }

    public BINARY_FLOAT(byte[] bytes) {
        int bits = ((bytes[0] & 0xFF) << 24) | ((bytes[1] & 0xFF) << 16) | ((bytes[2] & 0xFF) << 8)
            | (bytes[3] & 0xFF);
        m_value = Float.intBitsToFloat(bits);
    }

    public byte[] getBytes() {
        int bits = Float.floatToIntBits(m_value);
        return new byte[] { (byte) (bits >>> 24), (byte) (bits >>> 16), (byte) (bits >>> 8), (byte) bits };
    }

    public String stringValue() {
        return Float.toString(m_value);
    }
}
