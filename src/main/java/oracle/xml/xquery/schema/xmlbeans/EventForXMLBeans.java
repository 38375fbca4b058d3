/*
 * Holds the data of one validation event that an XMLBeans validator reads through the
 * ValidatorListener.Event getters; code in this package fills the fields directly before each
 * event. Namespace prefixes are looked up in a stack of namespace contexts, which is created on
 * the first push, and callers push and pop it around element scopes. clear resets the name, text,
 * xsi:nil and xsi:type values, but it keeps both schema-location values and the namespace stack.
 * Neither location method ever supplies a position.
 */
package oracle.xml.xquery.schema.xmlbeans;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.NamespaceContextStack;
import oracle.xml.xquery.tokens.NamespaceBinding;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.impl.common.ValidatorListener;
import org.apache.xmlbeans.impl.common.XmlWhitespace;

final class EventForXMLBeans implements ValidatorListener.Event
{
    /**
     * The fully-qualified name of the current item.
     */
    QName m_qName;

    /**
     * The text value.
     */
    String m_text;

    /**
     * The value of the xsi:nil attribute, or null.
     */
    String m_xsiNil;

    /**
     * The value of the xsi:noNamespaceSchemaLocation attribute, or null.
     */
    String m_xsiNoLoc;

    /**
     * The value of the xsi:schemaLocation attribute, or null.
     */
    String m_xsiLoc;

    /**
     * The value of the xsi:type attribute, or null.
     */
    String m_xsiType;

    public XmlCursor getLocationAsCursor()
    {
        return null;
    }

    public Location getLocation()
    {
        return null;
    }

    public QName getName()
    {
        return m_qName;
    }

    public String getNamespaceForPrefix(String s)
    {
        // Before the first pushNamespaceContext the stack does not exist yet, so every prefix
        // lookup returns null.
        if (m_namespaceContextStack == null)

            return null;

        NamespaceBinding namespaceBinding =

            m_namespaceContextStack.getCurrent().getNamespace(s,
                prefixResolutionMode);

        return namespaceBinding != null ? namespaceBinding.getURI() : null;
    }

    public String getText()
    {
        return m_text;
    }

    /**
     * The whitespace mode chosen by the caller is passed straight to XmlWhitespace.collapse
     * together with the stored text.
     */
    public String getText(int type)
    {
        return XmlWhitespace.collapse(m_text, type);
    }

    public String getXsiLoc()
    {
        return m_xsiLoc;
    }

    public String getXsiNil()
    {
        return m_xsiNil;
    }

    public String getXsiNoLoc()
    {
        return m_xsiNoLoc;
    }

    public String getXsiType()
    {
        return m_xsiType;
    }

    public boolean textIsWhitespace()
    {
        return XmlWhitespace.isAllSpace(m_text);
    }

    /**
     * The mode is handed unchanged to getNamespace on every prefix lookup. It defaults to the zero
     * char until it is set.
     */
    public void setPrefixResolutionMode(char prefixResolutionMode)
    {
        this.prefixResolutionMode = prefixResolutionMode;
    }

    void clear()
    {
        m_qName  = null;
        m_text   = null;
        m_xsiNil  = null;
        m_xsiType = null;
    }

    NamespaceContext getNamespaceContext()
    {
        // Requires an earlier pushNamespaceContext, because only that call creates the stack.
        return m_namespaceContextStack.getCurrent();
    }

    void pushNamespaceContext()
    {
        // The stack is created lazily with the argument true, so events that never use namespaces
        // pay nothing for it.
        if (m_namespaceContextStack == null)

            m_namespaceContextStack = new NamespaceContextStack(true);

        m_namespaceContextStack.push();
    }

    void popNamespaceContext()
    {
        // Each pop must match an earlier push, or the current context no longer belongs to the
        // element being reported.
        m_namespaceContextStack.pop();
    }

    private NamespaceContextStack m_namespaceContextStack;

    private char prefixResolutionMode = '\0';
}
