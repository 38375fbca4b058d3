package oracle.xml.xquery.audit;

import java.io.Serializable;

/**
 * Describes one property that can be audited: its group and name, a text for
 * people, its severity, whether an audit configuration may switch it on and
 * off, and whether it is audited when the configuration does not say.
 */
public class AuditPropertyDescriptor implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final AuditGroup m_group;
    private final String m_name;
    private final String m_description;
    private final AuditSeverity m_severity;
    private final boolean m_configurable;
    private final boolean m_auditedByDefault;

    public AuditPropertyDescriptor(AuditGroup group, String name, String description,
        AuditSeverity severity, boolean configurable, boolean auditedByDefault)
    {
        m_group = group;
        m_name = name;
        m_description = description;
        m_severity = severity;
        m_configurable = configurable;
        m_auditedByDefault = auditedByDefault;
    }

    public AuditGroup getGroup()
    {
        return m_group;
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

    public boolean isConfigurable()
    {
        return m_configurable;
    }

    public boolean isAuditedByDefault()
    {
        return m_auditedByDefault;
    }

    /** Returns the group path and the name, for example "query/function/name". */
    public String getPath()
    {
        return m_group == null ? m_name : m_group.getPath() + "/" + m_name;
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
