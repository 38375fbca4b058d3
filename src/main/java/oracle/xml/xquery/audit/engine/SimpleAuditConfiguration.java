/*
 * Supplies the configuration returned by SimpleAuditEvent. Its isAudited answers false for every
 * descriptor, while SimpleAuditEvent itself treats every descriptor as audited.
 */
package oracle.xml.xquery.audit.engine;

import oracle.xml.xquery.audit.AuditConfiguration;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;

public class SimpleAuditConfiguration implements AuditConfiguration {

    public boolean isAudited(AuditPropertyDescriptor descriptor) {
        return false;
    }

    public static final long serialVersionUID = 1L;

    public static final AuditConfiguration  INSTANCE = new SimpleAuditConfiguration();

}
