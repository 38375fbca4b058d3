package oracle.xml.xquery.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import oracle.xml.xquery.OXQEntity;

/**
 * A media type (RFC 2046) such as "application/xquery" or
 * "text/xml; charset=UTF-8": a primary type, a subtype and parameters. The
 * media types the processor knows are the constants of {@link Base}; any other
 * is parsed into a {@link Custom}.
 */
public interface MediaType {

    /** Returns the primary type in lower case, for example "text". */
    String getPrimaryType();

    /** Returns the value of the charset parameter, or null. */
    String getCharset();

    /** Returns the known media type with the same type and subtype, or null. */
    Base getBaseType();

    /**
     * The media types of the inputs the processor reads: XML documents,
     * queries in XQuery or XQueryX syntax, and the binary token formats.
     */
    public enum Base implements MediaType {
        /**
         * Type and subtype must be lower case, because find compares them with equals against the
         * lower-cased text that parse produces.
         */
        TEXT_XML("text", "xml", 1),
        APPLICATION_XML("application", "xml", 1),
        APPLICATION_XQUERY("application", "xquery", 1),
        APPLICATION_XQUERYX("application", "xquery+xml", 2),
        ORACLE_XDM("application", "vnd.oracle.xdm", 1),
        ORACLE_CSX("application", "vnd.oracle.csx", 1);

        private final String m_primaryType;
        private final String m_subType;
        private final int m_xqjLanguageType;

        private Base(String primaryType, String subType, int xqjLanguageType) {
            m_primaryType = primaryType;
            m_subType = subType;
            m_xqjLanguageType = xqjLanguageType;
        }

        public String getPrimaryType() {
            return m_primaryType;
        }

        public String getCharset() {
            // Known types carry no parameters, so they have no charset.
            return null;
        }

        public Base getBaseType() {
            return this;
        }

        /**
         * Returns the query language of a query in this media type, as the
         * XQJ constants number them: 2 for XQueryX, 1 (XQuery) for all others.
         */
        public int getXQJLanguageType() {
            return m_xqjLanguageType;
        }

        /** Returns the media type as text, for example "application/xquery". */
        @Override
        public String toString() {
            return m_primaryType + "/" + m_subType;
        }

        /**
         * Returns the known base of the given media type, or the given default
         * if the media type is null or not a known one.
         */
        public static Base getBaseType(MediaType mediaType, Base defaultBase) {
            Base base = (mediaType != null) ? mediaType.getBaseType() : null;
            return (base != null) ? base : defaultBase;
        }

        /** Returns the base with the given type and subtype (lower case), or null. */
        static Base find(String primaryType, String subType) {
            for (Base base : values()) {
                // The comparison is case-sensitive, so callers pass lower-case text.
                if (base.m_primaryType.equals(primaryType) && base.m_subType.equals(subType)) {
                    return base;
                }
            }
            return null;
        }
    }

    /**
     * A media type parsed from its text.
     */
    public static final class Custom implements MediaType {

        private final String m_primaryType;
        private final String m_subType;
        private final Map<String, String> m_parameters;

        private Custom(String primaryType, String subType, Map<String, String> parameters) {
            m_primaryType = primaryType;
            m_subType = subType;
            m_parameters = parameters;
        }

        /**
         * Returns the media type of the given entity, or null if the entity is
         * null or has none.
         */
        public static MediaType getMediaType(OXQEntity entity) {
            return (entity != null) ? parse(entity.getMediaType()) : null;
        }

        /**
         * Parses "type/subtype" followed by optional "; name=value"
         * parameters (values may be quoted). Type, subtype and parameter names
         * are case-insensitive and kept in lower case. Returns null for null
         * or text without a '/'.
         */
        public static MediaType parse(String text) {
            if (text == null) {
                return null;
            }
            String[] parts = text.split(";");
            // Lower-cased before the checks, so "Text/XML" parses as text/xml and matches
            // TEXT_XML.
            String type = parts[0].trim().toLowerCase(Locale.ENGLISH);
            int slash = type.indexOf('/');
            // Rejects a missing '/', an empty type ("/xml") and an empty subtype ("text/"). Only
            // the first '/' splits, so "a/b/c" has subtype "b/c".
            if (slash <= 0 || slash == type.length() - 1) {
                return null;
            }
            Map<String, String> parameters = new LinkedHashMap<String, String>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                // eq > 0 drops parts without '=' and parts with an empty name such as "=x".
                if (eq > 0) {
                    String value = parts[i].substring(eq + 1).trim();
                    // Only one pair of enclosing quotes is removed: "\"UTF-8\"" gives UTF-8. The
                    // length test keeps a lone quote from counting as both ends.
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                        value = value.substring(1, value.length() - 1);
                    }
                    // Names are lowered but values are not. A repeated name keeps its last value.
                    parameters.put(parts[i].substring(0, eq).trim().toLowerCase(Locale.ENGLISH), value);
                }
            }
            // The second trim removes spaces around the '/', so "text / xml" gives "text" and
            // "xml".
            return new Custom(type.substring(0, slash).trim(), type.substring(slash + 1).trim(),
                Collections.unmodifiableMap(parameters));
        }

        public String getPrimaryType() {
            return m_primaryType;
        }

        public String getParameter(String name) {
            // Lowered so the lookup matches the lower-case keys that parse stores.
            return m_parameters.get(name.toLowerCase(Locale.ENGLISH));
        }

        public String getCharset() {
            return getParameter("charset");
        }

        public Base getBaseType() {
            // Parameters are ignored here: "text/xml; charset=UTF-8" still has the base TEXT_XML.
            return Base.find(m_primaryType, m_subType);
        }

        @Override
        public String toString() {
            // Rebuilt from the parsed parts, so the text is lower case and quotes removed by parse
            // are not restored.
            StringBuilder sb = new StringBuilder(m_primaryType).append('/').append(m_subType);
            for (Map.Entry<String, String> p : m_parameters.entrySet()) {
                sb.append("; ").append(p.getKey()).append('=').append(p.getValue());
            }
            return sb.toString();
        }
    }
}
