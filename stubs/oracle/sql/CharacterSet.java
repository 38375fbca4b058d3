package oracle.sql;

import java.nio.charset.Charset;

/**
 * Stand-in for the database character set: the id the session reports maps to a Java charset.
 */
public class CharacterSet {

    /** the one database character set id the stand-in session reports */
    public static final int UTF8_CHARSET = 1;

    private final Charset m_charset;

    private CharacterSet(Charset charset) {
        m_charset = charset;
    }

    public static CharacterSet make(int id) {
        // Unlike the real class, only one id is known.
        if (id != UTF8_CHARSET)
            throw new IllegalArgumentException("Unknown character set id " + id);
        return new CharacterSet(Charset.forName("UTF-8"));
    }

    /** the text encoded in this character set */
    public byte[] convert(String s) {
        return s.getBytes(m_charset);
    }

    /** bytes in this character set decoded to text */
    public String toString(byte[] bytes, int offset, int length) {
        return new String(bytes, offset, length, m_charset);
    }
}
