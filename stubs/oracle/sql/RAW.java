package oracle.sql;

/**
 * Stand-in for the database's raw bytes type; its string value is the bytes in hexadecimal.
 */
public class RAW {

    private final byte[] m_bytes;

    public RAW(byte[] bytes) {
        m_bytes = bytes;
    }

    public String stringValue() {
        StringBuilder sb = new StringBuilder();
        for (byte b : m_bytes)
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString().toUpperCase();
    }
}
