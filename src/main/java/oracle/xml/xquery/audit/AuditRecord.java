package oracle.xml.xquery.audit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of audited properties that belong together (for example the name,
 * parameters and result of one function call). Its severity is the highest
 * severity of its properties.
 */
public class AuditRecord implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Properties are written in the order they were added.
     */
    private final List<AuditProperty> m_properties = new ArrayList<AuditProperty>();

    /**
     * Starts at the lowest severity, so the first property added always sets it.
     */
    private AuditSeverity m_severity = AuditSeverity.LOWEST;

    public AuditRecord()
    {
    }

    public AuditRecord(AuditProperty property)
    {
        add(property);
    }

    public void add(AuditProperty property)
    {
        m_properties.add(property);
        AuditSeverity s = property.getDescriptor().getSeverity();
        // An equal severity also replaces, so the result is the maximum. DEBUG, then WARNING, then
        // INFORMATION leaves WARNING.
        if (s.greaterOrEqual(m_severity))
        {
            m_severity = s;
        }
    }

    public void add(AuditPropertyDescriptor descriptor, Object value)
    {
        add(new AuditProperty(descriptor, value));
    }

    public boolean isEmpty()
    {
        return m_properties.isEmpty();
    }

    public AuditSeverity getSeverity()
    {
        return m_severity;
    }

    /**
     * Appends the record and its properties as XML.
     */
    public void write(StringBuilder buffer)
    {
        // The enum prints its constant name, for example severity="WARNING".
        buffer.append("<AuditRecord severity=\"").append(m_severity).append("\">");
        for (AuditProperty p : m_properties)
        {
            p.write(buffer);
        }
        buffer.append("</AuditRecord>");
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        write(sb);
        return sb.toString();
    }
}
