package oracle.xml.xquery.util;

import javax.xml.namespace.QName;

import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.basic.Basic_QNameToken;

/**
 * An immutable binding of a prefix to a namespace URI, with the well-known
 * namespaces of the query processor as constants. A null prefix stands for the
 * default namespace; a null URI for no namespace.
 */
public final class Namespace implements NamespaceBinding {

    /** The default namespace with no URI, which undeclares an outer default. */
    public static final Namespace EMPTY = new Namespace(null, null);

    public static final Namespace XML_NS =
        new Namespace("xml", "http://www.w3.org/XML/1998/namespace");

    public static final Namespace SCHEMA_NS =
        new Namespace("xs", "http://www.w3.org/2001/XMLSchema");

    public static final Namespace XSI_NS =
        new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

    public static final Namespace FN =
        new Namespace("fn", "http://www.w3.org/2005/xpath-functions");

    public static final Namespace LOCAL =
        new Namespace("local", "http://www.w3.org/2005/xquery-local-functions");

    public static final Namespace ERR =
        new Namespace("err", "http://www.w3.org/2005/xqt-errors");

    public static final Namespace XQX =
        new Namespace("xqx", "http://www.w3.org/2005/XQueryX");

    public static final Namespace XQUF =
        new Namespace("xqxuf", "http://www.w3.org/2007/xquery-update-10");

    /**
     * WSDL_1 and WSDL_2 share the prefix "wsdl" but differ by URI, so they are not equal.
     */
    public static final Namespace WSDL_1 =
        new Namespace("wsdl", "http://schemas.xmlsoap.org/wsdl/");

    public static final Namespace WSDL_2 =
        new Namespace("wsdl", "http://www.w3.org/ns/wsdl");

    /** Root of the processor's own namespaces (options, extensions). */
    public static final Namespace XDK_XQUERY =
        new Namespace("xdk", "http://xmlns.oracle.com/xdk/xquery");

    /**
     * Must stay after XDK_XQUERY: static fields are initialized in order, and an earlier position
     * would dereference a null field during class initialization.
     */
    public static final Namespace ORA_EXTENSION =
        new Namespace("ora-ext", XDK_XQUERY.uri() + "/extension");

    public static final Namespace ORA_FN =
        new Namespace("ora-fn", XDK_XQUERY.uri() + "/function");

    public static final Namespace ORA_JAVA =
        new Namespace("ora-java", XDK_XQUERY.uri() + "/java");

    public static final Namespace ORA_XML =
        new Namespace("ora-xml", XDK_XQUERY.uri() + "/xml");

    public static final Namespace ORA_ERR =
        new Namespace("ora-err", XDK_XQUERY.uri() + "/errors");

    /** Scripting extension options such as query-mode. */
    public static final Namespace XQSX =
        new Namespace("xqsx", XDK_XQUERY.uri() + "/scripting");

    /** Internal type names that user queries cannot name. */
    public static final Namespace DT_ORA_INTERNAL =
        new Namespace("ora-dt", XDK_XQUERY.uri() + "/internal-types");

    private final String m_prefix;

    private final String m_uri;

    public Namespace(String prefix, String uri) {
        m_prefix = prefix;
        m_uri = uri;
    }

    public String getPrefix() {
        return m_prefix;
    }

    public String getURI() {
        return m_uri;
    }

    public String prefix() {
        return m_prefix;
    }

    public String uri() {
        return m_uri;
    }

    public boolean hasURI() {
        return m_uri != null;
    }

    public NamespaceBinding materializeNamespaceBinding() {
        return this;
    }

    /**
     * Returns a QName token with the given local name in this namespace,
     * carrying this namespace's prefix.
     */
    public QNameToken createQName(String localName) {
        return Basic_QNameToken.create(localName, m_uri, m_prefix, null);
    }

    /**
     * Returns a Java QName with the given local name in this namespace.
     */
    public QName createJavaQName(String localName) {
        // QName rejects a null prefix. Both nulls become the empty string, which QName takes as no
        // namespace and no prefix, as for EMPTY.
        return new QName(m_uri != null ? m_uri : "", localName,
            m_prefix != null ? m_prefix : "");
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Namespace)) {
            return false;
        }
        Namespace ns = (Namespace)o;
        // Both prefix and URI count, so the same URI under another prefix is a different
        // Namespace.
        return Pair.nullEquals(m_prefix, ns.m_prefix)
            && Pair.nullEquals(m_uri, ns.m_uri);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both fields count and a null counts as 0.
        return 31 * (m_prefix == null ? 0 : m_prefix.hashCode())
            + (m_uri == null ? 0 : m_uri.hashCode());
    }

    @Override
    public String toString() {
        // The default namespace prints as "=uri", and a null URI prints as "null".
        return (m_prefix != null ? m_prefix : "") + "=" + m_uri;
    }
}
