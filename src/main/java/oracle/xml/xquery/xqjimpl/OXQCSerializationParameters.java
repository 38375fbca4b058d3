/*
 * Collects serialization options in fields with defaults, filled by setters, by copying another
 * instance, or by parsing XQJ properties. The properties constructor maps each name to one field
 * and rejects anything it does not know with XQJ-0799. Each property is checked alone;
 * validateProperties() then checks how the options fit together and should run once all are set.
 * The CDATA section elements are held both as an array and as a set, and setCDATASectionElements()
 * keeps the two in step.
 */
package oracle.xml.xquery.xqjimpl;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQSerializationParameters;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySerializationException;
import oracle.xml.xquery.util.Namespace;

/**
 * Serialization parameters, set one by one or read from XQJ serialization properties ("method",
 * "encoding", "indent", "omit-xml-declaration", "standalone", "doctype-system", "doctype-public",
 * "cdata-section-elements", "normalization-form"). By default: method xml, UTF-8, no indentation,
 * no XML declaration.
 */
public class OXQCSerializationParameters implements OXQSerializationParameters {
    /** The engine's own binary token format. */
    public static final QName METHOD_ORACLE_XDM = Namespace.ORA_XML.createJavaQName("xdm");

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int DEFAULT_BUFFER_SIZE = 8192;

    private QName m_method = METHOD_XML;
    private Charset m_encoding = UTF_8;
    private boolean m_indent;
    private boolean m_omitXMLDeclaration = true;
    private int m_standalone = STANDALONE_OMIT;
    private String m_doctypeSystem;
    private String m_doctypePublic;
    /**
     * Changed only through setCDATASectionElements(), which also rebuilds the set below.
     */
    private QName[] m_cdataSectionElements;
    private Set<QName> m_cdataSectionElementsSet;
    private Normalizer.Form m_normalizationForm;
    /**
     * Has no setter; the copy constructor copies the reference, so copies share one map.
     */
    private Map<Integer, String> m_characterMaps;
    private String m_documentURI;
    /**
     * Has no setter; only the copy constructor changes it from the 8192 default.
     */
    private int m_bufferSize = DEFAULT_BUFFER_SIZE;

    public OXQCSerializationParameters() {
    }

    public OXQCSerializationParameters(OXQCSerializationParameters other) {
        m_method = other.m_method;
        m_encoding = other.m_encoding;
        m_indent = other.m_indent;
        m_omitXMLDeclaration = other.m_omitXMLDeclaration;
        m_standalone = other.m_standalone;
        m_doctypeSystem = other.m_doctypeSystem;
        m_doctypePublic = other.m_doctypePublic;
        // Goes through the setter, so the copy gets its own array clone and a rebuilt set rather
        // than sharing the other's array.
        setCDATASectionElements(other.m_cdataSectionElements);
        m_normalizationForm = other.m_normalizationForm;
        m_characterMaps = other.m_characterMaps;
        m_documentURI = other.m_documentURI;
        m_bufferSize = other.m_bufferSize;
    }

    /**
     * Reads XQJ serialization properties; null gives the defaults. An unknown name or a bad value
     * raises XQJ-0799.
     */
    public OXQCSerializationParameters(Properties props) throws XQException {
        if (props == null) {
            return;
        }
        // Each name is seen once; iteration order is not fixed, so when several properties are
        // bad, which one is reported is not fixed either.
        for (String name : props.stringPropertyNames()) {
            // Values are trimmed but compared case-sensitively, so " yes " is read as yes while
            // "YES" raises XQJ-0799.
            String value = props.getProperty(name).trim();
            if ("method".equals(name)) {
                if ("xml".equals(value)) {
                    m_method = METHOD_XML;
                } else if ("text".equals(value)) {
                    m_method = METHOD_TEXT;
                } else {
                    // QName.valueOf reads "{uri}local" or a bare local name; only the two engine
                    // methods pass. For example, "html" gives a QName with no namespace, matches
                    // neither, and raises XQJ-0799.
                    QName method = QName.valueOf(value);
                    if (!METHOD_ORACLE_CSX.equals(method) && !METHOD_ORACLE_XDM.equals(method)) {
                        throw badProperty(name, value);
                    }
                    m_method = method;
                }
            } else if ("encoding".equals(name)) {
                try {
                    // Charset.forName accepts aliases in any case, e.g. "utf8" resolves to UTF-8;
                    // an illegal or unsupported name becomes XQJ-0799.
                    m_encoding = Charset.forName(value);
                } catch (IllegalCharsetNameException e) {
                    throw badProperty(name, value);
                } catch (UnsupportedCharsetException e) {
                    throw badProperty(name, value);
                }
            } else if ("indent".equals(name)) {
                m_indent = yesNo(name, value);
            } else if ("omit-xml-declaration".equals(name)) {
                m_omitXMLDeclaration = yesNo(name, value);
            } else if ("standalone".equals(name)) {
                // "omit" is tested first; any other value must be exactly yes or no.
                if ("omit".equals(value)) {
                    m_standalone = STANDALONE_OMIT;
                } else {
                    m_standalone = yesNo(name, value) ? STANDALONE_YES : STANDALONE_NO;
                }
            } else if ("doctype-system".equals(name)) {
                m_doctypeSystem = value;
            } else if ("doctype-public".equals(name)) {
                m_doctypePublic = value;
            } else if ("cdata-section-elements".equals(name)) {
                // The empty test is needed because "".split gives one empty string, which would
                // become a QName with an empty local name. For example, "a {urn:x}b" gives two
                // names: a with no namespace and b in urn:x.
                String[] names = value.length() == 0 ? new String[0] : value.split("\\s+");
                QName[] elements = new QName[names.length];
                for (int i = 0; i < names.length; i++) {
                    elements[i] = QName.valueOf(names[i]);
                }
                setCDATASectionElements(elements);
            } else if ("normalization-form".equals(name)) {
                // "none" clears the form; any other value must be an exact Normalizer.Form name
                // (NFC, NFD, NFKC or NFKD), so "nfc" raises XQJ-0799.
                if ("none".equals(value)) {
                    m_normalizationForm = null;
                } else {
                    try {
                        m_normalizationForm = Normalizer.Form.valueOf(value);
                    } catch (IllegalArgumentException e) {
                        throw badProperty(name, value);
                    }
                }
            } else {
                // Any name not listed above is rejected.
                throw badProperty(name, value);
            }
        }
    }

    private static boolean yesNo(String name, String value) throws XQException {
        if ("yes".equals(value)) {
            return true;
        }
        if ("no".equals(value)) {
            return false;
        }
        throw badProperty(name, value);
    }

    private static XQException badProperty(String name, String value) {
        // The detail names the pair as given after trimming, e.g. "indent=maybe".
        return OXQCUtils.createXQException("XQJ-0799", name + "=" + value);
    }

    /**
     * Checks the parameters fit together: a standalone value needs the XML declaration.
     */
    public void validateProperties() throws XQueryException {
        // Applies only to the xml method. The defaults pass (omitted declaration, standalone
        // omit), but setting standalone to yes while the declaration stays omitted fails here.
        if (METHOD_XML.equals(m_method) && m_omitXMLDeclaration && m_standalone != STANDALONE_OMIT) {
            throw XQuerySerializationException.BAD_PARAMETERS_FOR_INSTANCE.create();
        }
    }

    public QName getMethod() {
        return m_method;
    }

    public void setMethod(QName method) {
        m_method = method;
    }

    public Charset getEncoding() {
        return m_encoding;
    }

    public void setEncoding(Charset encoding) {
        m_encoding = encoding;
    }

    /** True for the UTF encodings, which can write every character. */
    public boolean encodingIsUnicode() {
        // Tests the charset's canonical name, e.g. UTF-16BE gives true and ISO-8859-1 gives false.
        return m_encoding.name().toUpperCase().startsWith("UTF-");
    }

    public boolean isIndent() {
        return m_indent;
    }

    public void setIndent(boolean indent) {
        m_indent = indent;
    }

    public boolean isOmitXMLDeclaration() {
        return m_omitXMLDeclaration;
    }

    public void setOmitXMLDeclaration(boolean omit) {
        m_omitXMLDeclaration = omit;
    }

    public int getStandalone() {
        return m_standalone;
    }

    public void setStandalone(int standalone) {
        m_standalone = standalone;
    }

    public String getDoctypeSystem() {
        return m_doctypeSystem;
    }

    public void setDoctypeSystem(String systemId) {
        m_doctypeSystem = systemId;
    }

    public String getDoctypePublic() {
        return m_doctypePublic;
    }

    public void setDoctypePublic(String publicId) {
        m_doctypePublic = publicId;
    }

    public QName[] getCDATASectionElements() {
        // Returns a clone, so callers' edits to the array reach neither the stored array nor the
        // set.
        return m_cdataSectionElements == null ? null : m_cdataSectionElements.clone();
    }

    public void setCDATASectionElements(QName[] elements) {
        // Both copy the caller's array, so later changes to it have no effect. Duplicate names
        // stay in the array but collapse to one in the set.
        m_cdataSectionElements = elements == null ? null : elements.clone();
        m_cdataSectionElementsSet = elements == null ? null
                : new HashSet<QName>(Arrays.asList(elements));
    }

    /** The CDATA section elements as a set, null when none are set (as the array). */
    public Set<QName> getCDATASectionElementsSet() {
        // Returns the stored set itself, not a copy.
        return m_cdataSectionElementsSet;
    }

    public Normalizer.Form getNormalizationForm() {
        return m_normalizationForm;
    }

    public void setNormalizationForm(Normalizer.Form form) {
        m_normalizationForm = form;
    }

    /** Replacement strings by code point, or null when no character map is used. */
    public Map<Integer, String> getUseCharacterMaps() {
        return m_characterMaps;
    }

    /** The document URI written by the engine's binary token format, or null. */
    public String getDocumentURI() {
        return m_documentURI;
    }

    public void setDocumentURI(String documentURI) {
        m_documentURI = documentURI;
    }

    /** The size of the output buffer, in characters. */
    public int getBufferSize() {
        return m_bufferSize;
    }
}
