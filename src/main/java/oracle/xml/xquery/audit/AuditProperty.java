package oracle.xml.xquery.audit;

import java.io.Serializable;

/**
 * One audited value with the descriptor of the property it belongs to.
 */
public class AuditProperty implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final AuditPropertyDescriptor m_descriptor;

    private final Object m_value;

    public AuditProperty(AuditPropertyDescriptor descriptor, Object value)
    {
        m_descriptor = descriptor;
        m_value = value;
    }

    public AuditPropertyDescriptor getDescriptor()
    {
        return m_descriptor;
    }

    public Object getValue()
    {
        return m_value;
    }

    /**
     * Appends the property as an XML element, for example
     * {@code <property name="query/function/name">fn:doc</property>}. An array
     * value is written as one value element per entry.
     */
    public void write(StringBuilder buffer)
    {
        buffer.append("<property name=\"").append(escape(m_descriptor.getPath())).append("\">");
        // Only Object[] is split into values. A primitive array such as int[] takes the else
        // branch and is written as String.valueOf of the array.
        if (m_value instanceof Object[])
        {
            for (Object o : (Object[])m_value)
            {
                buffer.append("<value>").append(escape(String.valueOf(o))).append("</value>");
            }
        }
        else
        {
            // A null value is written as the text "null".
            buffer.append(escape(String.valueOf(m_value)));
        }
        buffer.append("</property>");
    }

    /**
     * Escapes the four characters that could break the element or the double-quoted attribute. For
     * example, a<b&c becomes a&lt;b&amp;c. Apostrophes are left unchanged.
     */
    private static String escape(String s)
    {
        // The capacity is only a starting size; escaped characters make the buffer grow.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
