package oracle.xml.xquery.audit;

import java.io.Serializable;

/**
 * A named group of audit properties. Groups nest; a group's path is the path
 * of its parent and its own name, separated by '/', for example
 * "query/wrappers/relational".
 */
public class AuditGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Null for a top-level group, whose path is then just its name.
     */
    private final AuditGroup m_parent;

    private final String m_name;

    public AuditGroup(String name)
    {
        this(null, name);
    }

    public AuditGroup(AuditGroup parent, String name)
    {
        m_parent = parent;
        m_name = name;
    }

    public AuditGroup getParent()
    {
        return m_parent;
    }

    public String getName()
    {
        return m_name;
    }

    public String getPath()
    {
        // Recurses up to the root. A parent "query" with the name "function" gives
        // "query/function".
        return m_parent == null ? m_name : m_parent.getPath() + "/" + m_name;
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
