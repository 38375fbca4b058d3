package oracle.xml.util;

/**
 * Stand-in for the malformed-URI error of the outside XML utility library.
 */
public class OraURIException extends Exception {

    private static final long serialVersionUID = 1L;

    public OraURIException(String message) {
        super(message);
    }
}
