/*
 * Supplies one shared audit configuration that treats nothing as audited: isAudited returns false
 * for every descriptor, null included.
 */
package oracle.xml.xquery.audit.engine;

import oracle.xml.xquery.audit.AuditConfiguration;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;

/**
 * This AuditConfiguration never audits anything.
 */
@SuppressWarnings("serial")
public class EmptyAuditConfiguration implements AuditConfiguration {

    public boolean isAudited(AuditPropertyDescriptor descriptor) {
        return false;
    }

    public static final long serialVersionUID = 1L;

    /**
     * Shared instance. The class holds no instance state, so one object can serve every caller.
     */
    public static final AuditConfiguration INSTANCE = new EmptyAuditConfiguration();

}
