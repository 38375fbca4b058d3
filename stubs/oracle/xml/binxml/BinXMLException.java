package oracle.xml.binxml;

/**
 * Stand-in for the error of the outside binary XML library.
 */
public class BinXMLException extends Exception {

    private static final long serialVersionUID = 1L;

    public BinXMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
