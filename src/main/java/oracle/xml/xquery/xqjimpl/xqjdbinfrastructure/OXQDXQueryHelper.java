package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import java.util.HashMap;
import java.util.TimeZone;

import oracle.xml.xquery.xqjimpl.XQJMesg;
import oracle.xml.xqxp.datamodel.OXMLItem;

/**
 * Per-query state of the XQJ database connection: the message table, the in-scope namespaces of
 * the static context, the implicit time zone and the whitespace handling of parsed documents; it
 * creates the items the query's bindings and results are made of.
 */
public class OXQDXQueryHelper
{
    private final boolean m_preserveWhitespace;
    private XQJMesg m_msg;
    /**
     * Starts empty so getNamespaceURI works before setNamespacesStack is called.
     */
    private HashMap m_namespaces = new HashMap();
    /**
     * Read from the JVM default when the helper is made, until set.
     */
    private TimeZone m_implicitTimezone = TimeZone.getDefault();

    /**
     * @param preserveWhitespace whether whitespace-only text is kept when documents are parsed
     */
    public OXQDXQueryHelper(boolean preserveWhitespace)
    {
        m_preserveWhitespace = preserveWhitespace;
    }

    public boolean isPreserveWhitespace()
    {
        return m_preserveWhitespace;
    }

    public void setMessage(XQJMesg msg)
    {
        m_msg = msg;
    }

    public XQJMesg getMessage()
    {
        return m_msg;
    }

    /** the prefix to namespace map, shared with the static context it comes from */
    public void setNamespacesStack(HashMap namespaces)
    {
        // The map is stored, not copied, so later changes in the static context show here.
        m_namespaces = namespaces;
    }

    /** the namespace bound to the prefix, or null */
    public String getNamespaceURI(String prefix)
    {
        // Null also when the prefix is bound to nothing.
        return (String) m_namespaces.get(prefix);
    }

    public TimeZone getImplicitTimezone()
    {
        return m_implicitTimezone;
    }

    public void setImplicitTimezone(TimeZone tz)
    {
        m_implicitTimezone = tz;
    }

    /** a new empty item */
    public OXMLItem createItem()
    {
        return new OXQDQueryItem();
    }
}
