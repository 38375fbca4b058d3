package oracle.xml.xquery.resolvers;

import java.net.URI;
import java.net.URISyntaxException;

import oracle.xml.xquery.OXQEntityLocator;

/**
 * Where an entity is asked for: namespace, system id, the base URI it was given against, and an
 * extension object (for an external function, its metadata). Any of them may be null.
 */
public class XQueryEntityLocator implements OXQEntityLocator {
    private final String m_namespace;
    private final String m_systemId;
    private final String m_baseURI;
    private final Object m_extension;

    public XQueryEntityLocator(String namespace, String systemId) {
        this(namespace, systemId, null, null);
    }

    public XQueryEntityLocator(String namespace, String systemId, String baseURI) {
        this(namespace, systemId, baseURI, null);
    }

    /**
     * No value is checked; any of them may be null.
     */
    public XQueryEntityLocator(String namespace, String systemId, String baseURI, Object extension) {
        m_namespace = namespace;
        m_systemId = systemId;
        m_baseURI = baseURI;
        m_extension = extension;
    }

    public String getNamespace() {
        return m_namespace;
    }

    /** The namespace as a URI, or null when there is none or it is not a URI. */
    public URI getNamespaceAsURI() {
        return toURI(m_namespace);
    }

    public String getSystemId() {
        return m_systemId;
    }

    /** The system id as a URI, or null when there is none or it is not a URI. */
    public URI getSystemIdAsURI() {
        return toURI(m_systemId);
    }

    public String getBaseURI() {
        return m_baseURI;
    }

    public Object getExtension() {
        return m_extension;
    }

    private static URI toURI(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Relative references parse too: "a/b.xml" gives a URI without a scheme. A string with
            // a space, such as "my file.xml", fails and gives null.
            return new URI(s);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        // "urn:x" with "a.xml" gives "urn:x a.xml"; with no namespace the result starts with a
        // space; with neither it is empty.
        return (m_namespace != null ? m_namespace : "") + (m_systemId != null ? " " + m_systemId : "");
    }
}
