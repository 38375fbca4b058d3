package oracle.xml.xquery.audit;

import java.util.List;

/**
 * Collects the audit records of one query execution until it is closed and
 * dispatched.
 */
public interface AuditEvent
{
    /** Adds a record; empty records and records added after close are dropped. */
    void add(AuditRecord record);

    /**
     * Adds each record in turn, as the single-record add does.
     */
    void add(List<AuditRecord> records);

    /** Adds a record holding the one given property. */
    void add(AuditPropertyDescriptor descriptor, Object value);

    /**
     * Adds the property only if it is audited.
     * 
     * @return true if the property was added
     */
    boolean offer(AuditPropertyDescriptor descriptor, Object value);

    /** Returns true if the given property is to be collected. */
    boolean isAudited(AuditPropertyDescriptor descriptor);

    /** Records the exception that ended the execution. */
    void setException(Exception exception);

    /** Returns the highest severity collected so far. */
    AuditSeverity auditSeverity();

    /** Ends the collection; later adds are dropped. */
    void close();

    /**
     * Closes the event and hands it to its destination.
     * 
     * @return true if it was handed on
     */
    boolean dispatch();

    /**
     * Returns the configuration that decides which properties are audited.
     */
    AuditConfiguration getConfiguration();
}
