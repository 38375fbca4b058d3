package oracle.xml.util;

import java.util.Base64;

/**
 * Stand-in for the helper class of the outside XML utility library.
 */
public final class XMLUtil {

    private XMLUtil() {
    }

    /** The xs:base64Binary lexical form of the bytes (no line breaks). */
    public static String printBase64Binary(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
