/*
 * Collects the audit records of one event in memory and renders them as an XML-like string.
 * Records arrive through add or offer, which wrap a descriptor and value in a one-property record.
 * Non-empty records are stored only while the event is open, and each one raises the event
 * severity to the highest seen. close, also reached through dispatch, appends a final timestamp
 * and duration record and then shuts out further adds. The record list doubles as the lock for add
 * and close.
 */
package oracle.xml.xquery.audit.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.xml.xquery.audit.AuditConfiguration;
import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditProperty;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.audit.AuditSeverity;

/**
 * This audit event simply caches XQuery audit result records.
 */
public class SimpleAuditEvent implements AuditEvent {

    public SimpleAuditEvent() {};

    /**
     * just adds result
     */
    public void add(AuditRecord result) {
        
        // adding a populated result changes properties
        if ( result != null  
             && result.isEmpty() == false
            ) {
            // Locking on the list makes the open check, the append and the severity update one
            // step against a concurrent close.
            synchronized( _records ) {
                if ( open ) {
                    _records.add(result);
                    
                    AuditSeverity performance = result.getSeverity();
                    // An equal severity also replaces the current one. For example, starting from
                    // LOWEST, a HIGHEST record moves the event to HIGHEST.
                    if ( performance.greaterOrEqual( _severity ) ) {
                        _severity = performance;
                    }

                }
            }
        } 
    }

    /**
     * just adds a result, avoid introducing recursive locks ...
     */
    public void add(List<AuditRecord> results) {
        // Each record goes through the single-record add, which takes the lock for itself, so no
        // lock is held across the whole loop.
        for (AuditRecord result : results ) {
            add(result);
        }
    }

    public AuditRecord[] getRecords() {
        
         return _records.toArray(new AuditRecord[0]);
    }

    public String toString() {

        StringBuilder buffer = new StringBuilder();
        buffer.append( "<AuditEvent time=\"" )
              .append( _date.toString() )
              .append( "\" severity=\"" )
              .append( _severity.toString() )
              .append( "\">\n" );
        
        for (AuditRecord result : _records) {
            result.write(buffer);
        }
        
        buffer.append( "\n</AuditEvent>" );

        return buffer.toString();
    }

    
    /* 
     * --------------------------------------------------------------------------------
     * implement higher level AuditEvent interface to originator
     * --------------------------------------------------------------------------------
    */
    
    public boolean offer(AuditPropertyDescriptor tag, Object value) {
        if ( isAudited( tag ) ) {
            AuditRecord result = new AuditRecord(new AuditProperty(tag, value));
            add( result );
            return true;
        }
        else
            return false;
    }
    
    public void add(AuditPropertyDescriptor tag, Object value ){
        add( new AuditRecord(new AuditProperty(tag, value) ) );
    }

    /**
     * stores the exception
     */
    public void setException(Exception exception) {
        _exception = exception;
    }

    /**
     * close event if not already closed ...
     */
    public void close() {
        synchronized( _records ) {
            if (open) {
                // to support audit results
                AuditRecord result = new AuditRecord();
                // isAudited is always true in this class, so both timestamp and duration are
                // recorded unless a subclass overrides isAudited.
                if ( isAudited( AuditProperties.COMMON_TIME_TIMESTAMP ) ) {
                    result.add(AuditProperties.COMMON_TIME_TIMESTAMP, _date);
                }
                if ( isAudited( AuditProperties.COMMON_TIME_DURATION ) ) {
                    // Milliseconds since construction, narrowed to int. For example, created at
                    // 1000 and closed at 1250 gives 250.
                    long duration = System.currentTimeMillis() - _date.getTime();
                    result.add(AuditProperties.COMMON_TIME_DURATION, (int) duration );
               }
                // This add runs while the lock is already held. Java monitors are reentrant and
                // open is still true, so this record is stored.
                add(result);
            }            
            open = false;
        }
    }

    public boolean dispatch() {
        // prevent further adds
        close();
        return false;
    }

    public AuditSeverity auditSeverity() {
        return _severity;
    }
    
    public boolean isAudited(AuditPropertyDescriptor descriptor) {
        return true;
    }
    
    public AuditConfiguration getConfiguration() {
        return SimpleAuditConfiguration.INSTANCE;
    }

    protected final ArrayList<AuditRecord> _records = new ArrayList<AuditRecord>();
    protected final Date _date = new Date(System.currentTimeMillis());

    protected boolean open = true;
    protected AuditSeverity _severity = AuditSeverity.LOWEST;
    protected Exception _exception;
}
