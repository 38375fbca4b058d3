package oracle.xml.xquery.adapter.beabinxml.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Nested scopes of prefix to namespace URI bindings. A binding that repeats the one already in
 * scope is not recorded, so each scope holds only the declarations it changes. The empty prefix
 * stands for the default namespace, which starts bound to the empty URI; "xml" is always bound.
 */
public class NamespaceTable implements NamespaceContext {

    /** One prefix to URI binding. */
    public static class NamespaceBinding {
        private final String m_prefix;
        private final String m_uri;

        public NamespaceBinding(String prefix, String uri) {
            m_prefix = prefix;
            m_uri = uri;
        }

        public String getPrefix() {
            return m_prefix;
        }

        public String getURI() {
            return m_uri;
        }
    }

    /** The scopes, innermost last; each maps prefix to URI in declaration order. */
    private final List<Map<String, String>> m_scopes = new ArrayList<Map<String, String>>();

    public void openScope() {
        m_scopes.add(new LinkedHashMap<String, String>());
    }

    public void closeScope() {
        // With no scope open this throws IndexOutOfBoundsException from the list.
        m_scopes.remove(m_scopes.size() - 1);
    }

    /** Drops every scope. */
    public void reset() {
        m_scopes.clear();
    }

    /**
     * Binds prefix ("" for the default namespace) to uri in the innermost scope, unless that is
     * the binding already in scope.
     */
    public void addBinding(String prefix, String uri) {
        if (prefix == null) {
            prefix = "";
        }
        if (uri == null) {
            uri = "";
        }
        String current = getNamespaceForPrefix(prefix);
        // Skipping a repeat keeps each scope to the declarations it changes, e.g. binding "" to ""
        // with nothing declared records nothing.
        if (uri.equals(current) || (current == null && "".equals(uri) && "".equals(prefix))) {
            return;
        }
        // A binding made with no scope open opens the first scope instead of failing.
        if (m_scopes.isEmpty()) {
            openScope();
        }
        m_scopes.get(m_scopes.size() - 1).put(prefix, uri);
    }

    /** The URI bound to prefix, or null when none is; the default namespace starts as "". */
    public String getNamespaceForPrefix(String prefix) {
        if (prefix == null) {
            prefix = "";
        }
        // Innermost scope first, so an inner binding hides an outer one for the same prefix.
        for (int i = m_scopes.size() - 1; i >= 0; i--) {
            String uri = m_scopes.get(i).get(prefix);
            if (uri != null) {
                return uri;
            }
        }
        if (XMLConstants.XML_NS_PREFIX.equals(prefix)) {
            return XMLConstants.XML_NS_URI;
        }
        // Only the default namespace has a fallback; any other unbound prefix gives null.
        return "".equals(prefix) ? "" : null;
    }

    /**
     * Prefix to URI: with localOnly the bindings of the innermost scope, else every binding in
     * scope (inner ones hiding outer ones).
     */
    public Map<String, String> getAllCurrentNamespaces(boolean localOnly) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (m_scopes.isEmpty()) {
            return result;
        }
        if (localOnly) {
            result.putAll(m_scopes.get(m_scopes.size() - 1));
            return result;
        }
        // Outer scopes first, so putAll lets an inner binding replace an outer one; the map keeps
        // a prefix at the place it was first declared.
        for (Map<String, String> scope : m_scopes) {
            result.putAll(scope);
        }
        return result;
    }

    /** As getAllCurrentNamespaces, as a list of NamespaceBinding. */
    public List<NamespaceBinding> getAllCurrentNamespacesList(boolean localOnly) {
        List<NamespaceBinding> list = new ArrayList<NamespaceBinding>();
        for (Map.Entry<String, String> e : getAllCurrentNamespaces(localOnly).entrySet()) {
            list.add(new NamespaceBinding(e.getKey(), e.getValue()));
        }
        return list;
    }

    public String getNamespaceURI(String prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException();
        }
        String uri = getNamespaceForPrefix(prefix);
        // NamespaceContext wants NULL_NS_URI, the empty string, for an unbound prefix, not null.
        return uri == null ? XMLConstants.NULL_NS_URI : uri;
    }

    public String getPrefix(String namespaceURI) {
        Iterator<String> i = getPrefixes(namespaceURI);
        // The first prefix in declaration order, or null when no prefix in scope is bound to
        // namespaceURI.
        return i.hasNext() ? i.next() : null;
    }

    public Iterator<String> getPrefixes(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException();
        }
        List<String> prefixes = new ArrayList<String>();
        for (Map.Entry<String, String> e : getAllCurrentNamespaces(false).entrySet()) {
            if (e.getValue().equals(namespaceURI)
                    && namespaceURI.equals(getNamespaceForPrefix(e.getKey()))) {
                prefixes.add(e.getKey());
            }
        }
        // The xml binding is never recorded in a scope, so its prefix is added here unless a scope
        // names it.
        if (XMLConstants.XML_NS_URI.equals(namespaceURI) && prefixes.isEmpty()) {
            prefixes.add(XMLConstants.XML_NS_PREFIX);
        }
        // Unmodifiable, so remove on the returned iterator throws.
        return Collections.unmodifiableList(prefixes).iterator();
    }
}
