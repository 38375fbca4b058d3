// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

/** An error reported through the XQJ API, with an optional vendor code. */
public class XQException extends Exception {
    private static final long serialVersionUID = 1L;
    /**
     * Unlike XQJ, this stub has no next-exception chain.
     */
    private final String vendorCode;

    public XQException(String message) {
        this(message, null);
    }

    public XQException(String message, String vendorCode) {
        super(message);
        this.vendorCode = vendorCode;
    }

    public String getVendorCode() {
        return vendorCode;
    }
}
