/*
 * Implements an audit event that discards everything: add, offer and close do nothing, offer and
 * dispatch return false, and isAudited is false for every descriptor. Its only state is a severity
 * that starts at LOWEST and is raised to HIGHEST by setException. auditSeverity reads it back
 * under the same object lock.
 */
package oracle.xml.xquery.audit.engine;

import java.util.List;

import oracle.xml.xquery.audit.AuditConfiguration;
import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.audit.AuditSeverity;

/**
 * This event acts as
 * - the null event before originator invocation and after dispatching.
 * - a black hole to flush audit add's when no event is open
 */

public class EmptyAuditEvent implements AuditEvent {

    /**
     * Shared by every holder. setException only ever raises the severity, so after one call this
     * instance reports HIGHEST to all of them.
     */
    public static EmptyAuditEvent EMPTY_EVENT = new EmptyAuditEvent(); 

    public void add(AuditRecord result) {}
    public void add(List<AuditRecord> result) {}
    public void close() {}
    public boolean dispatch() { return false; }

    public String toString() {
        return EMPTY_EVENT_STRING;
    } 
    
    public boolean offer(AuditPropertyDescriptor descriptor, Object p) { return false; }

    public void add(AuditPropertyDescriptor descriptor, Object p){}
    
    public synchronized void setException(Exception exception) {
        _severity = AuditSeverity.HIGHEST;
    }
    
    public synchronized AuditSeverity auditSeverity() {
        return _severity;
    }
    
    public boolean isAudited(AuditPropertyDescriptor descriptor) {
        return false;
    }
    
    public AuditConfiguration getConfiguration() {
        return EmptyAuditConfiguration.INSTANCE;
    }

    private AuditSeverity _severity = AuditSeverity.LOWEST;
    
    public static String EMPTY_EVENT_STRING = "<AuditEvent/>";
    
}
