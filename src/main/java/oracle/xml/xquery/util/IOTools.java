package oracle.xml.xquery.util;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Utilities for I/O.
 */
public final class IOTools {
    
    /**
     * UTF-8 character set.
     */
    public static final Charset UTF_8 = 
            Charset.forName("UTF-8");

    /**
     * A pattern that matches valid XML encoding names.
     * 
     * The pattern matches a name starting with an ASCII letter 
     * followed by zero or more ASCII letters, digits, dots, 
     * underscores or hyphens.
     *  
     * @see "XML 1.0 Specification, 5th edition, Sections 4.7, 4.8"
     */
    private static final Pattern XML_ENC_NAME = 
            Pattern.compile("[A-Za-z]([A-Za-z0-9\\.\\_]|\\-)*");
    
    public static void closeQuietly(Closeable out) {
        closeQuietly(out, null);
    }

    /**
     * A failed close is logged at WARNING if a logger is given and otherwise ignored. A null
     * stream is skipped.
     */
    public static void closeQuietly(Closeable out, Logger logger) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ex) {
                if (logger != null && logger.isLoggable(Level.WARNING)) {
                    logger.warning("Cannot close stream - Cause:" + ex);
                }
            }
        }
    }

    
    
    /**
     * Resolves an XML encoding name to a character set.
     *  
     * @param encodingName The encoding name.
     * @return A character set.
     * @throws UnsupportedEncodingException If the encoding is not supported.
     */
    private static Charset resolveXmlEncoding(String encodingName)
            throws UnsupportedEncodingException {
        if (encodingName == null) {
            return null;
        }
        // first lexical check
        if (!XML_ENC_NAME.matcher(encodingName).matches()) {
            throw new UnsupportedEncodingException(encodingName);
        }
        try {
            return Charset.forName(encodingName);
        } catch (IllegalArgumentException e) {
            // Create UnsupportedEncodingException without nested cause
            throw new UnsupportedEncodingException(encodingName);
        }
    }
    
    public static Reader createInputStreamReader(
            InputStream is, String declaredEncoding)
            throws IOException {
        // No declared encoding means UTF-8. A declared encoding is resolved strictly and throws if
        // it cannot be used.
        Charset cs = (declaredEncoding != null) 
                ? resolveXmlEncoding(declaredEncoding) : UTF_8; 
        return new InputStreamReader(skipUtf8BOM(is, cs), cs);
    }
        
    private static InputStream skipUtf8BOM(InputStream in, Charset cs)
            throws IOException {
        if (cs.equals(UTF_8)) { 
            // Mark and reset are needed to put back bytes that turn out not to be a BOM.
            if (!in.markSupported()) {
                in = new BufferedInputStream(in);
            }
            int len = 3;
            in.mark(len);
            byte[] bom = new byte[len];
            // Streams shorter than three bytes are reset as well, so no data is lost. A single
            // read may return fewer bytes, and then a real BOM is kept.
            if (in.read(bom, 0, len) != len || !isUtf8BOM(bom)) {
                // Not a UTF-8 BOM
                in.reset();
            }
        }                
        return in;
    }
    
    private static boolean isUtf8BOM(byte[] bom) {
        // Hex digits: 0xEFBBBF
        return ((bom[0] == (byte)0xEF) && (bom[1] == (byte)0xBB) && (bom[2] == (byte)0xBF));
    }
    
    /**
     * Suppresses default constructor, ensuring non-instantiability.
     */
    private IOTools() {
    }

}
