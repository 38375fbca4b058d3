package oracle.xml.xquery.audit;

import java.io.Serializable;

/**
 * Decides which audit properties are collected.
 */
public interface AuditConfiguration extends Serializable
{
    /**
     * Returns true if the property is to be collected.
     */
    boolean isAudited(AuditPropertyDescriptor descriptor);
}
