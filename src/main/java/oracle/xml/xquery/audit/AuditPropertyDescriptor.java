package oracle.xml.xquery.audit;

import java.io.Serializable;

/**
 * Describes one property that can be audited: its group and name, a text for
 * people and its severity.
 */
public class AuditPropertyDescriptor implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final AuditGroup m_group;
    private final String m_name;
    private final String m_description;
    /**
     * This severity raises the severity of any record that holds the property.
     */
    private final AuditSeverity m_severity;

    public AuditPropertyDescriptor(AuditGroup group, String name, String description,
        AuditSeverity severity, boolean configurable, boolean auditedByDefault)
    {
        m_group = group;
        m_name = name;
        m_description = description;
        m_severity = severity;
    }

    public String getName()
    {
        return m_name;
    }

    public String getDescription()
    {
        return m_description;
    }

    public AuditSeverity getSeverity()
    {
        return m_severity;
    }

    /** Returns the group path and the name, for example "query/function/name". */
    public String getPath()
    {
        // Without a group, the path is just the name. The group "query/function" with the name
        // "name" gives "query/function/name".
        return m_group == null ? m_name : m_group.getPath() + "/" + m_name;
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
