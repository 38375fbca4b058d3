package oracle.xml.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the URI class of the outside XML utility library, on java.net.URI.
 */
public class OraURI {

    private final URI m_uri;

    public OraURI(String uri) throws OraURIException {
        try {
            m_uri = new URI(uri);
        } catch (URISyntaxException e) {
            throw new OraURIException(e.getMessage());
        }
    }

    /** True when the URI has a scheme. */
    public boolean isAbsolute() {
        return m_uri.isAbsolute();
    }
}
