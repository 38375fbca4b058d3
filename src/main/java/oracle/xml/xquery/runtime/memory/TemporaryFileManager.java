package oracle.xml.xquery.runtime.memory;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditRecord;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.ResourceCloser;

/**
 * Base for creating temporary files and deleting them by application rules; the static helper
 * copies a file's details into an audit record.
 */
abstract public class TemporaryFileManager
{
    /**
     * Creates a temporary file in the local system whose use is
     * audited with the given audit event.
     *
     * @param resourceCloser
     * @param auditEvent
     * @param extension
     * @return the temporary file
     * @throws java.io.IOException
     */
    public abstract TemporaryFile createAuditedTemporaryFile(ResourceCloser resourceCloser,
        AuditEvent auditEvent, String extension) throws IOException, XQueryException;

    /**
     * Delete the physical copy of a temporary file in the local system. It MUST be
     * overriden to implement application specific rules for the
     * deletion of a temporary file.
     *
     * @param file
     */
    protected abstract void deleteTemporaryFile(File file);

    /**
     * Adds only the temporary file properties that the event audits, so a disabled property costs
     * no getter call. Created and deleted times are read as epoch milliseconds and wrapped in
     * Date.
     */
    public static void auditTemporaryFileInfo(AuditEvent auditEvent, AuditRecord auditRecord, TemporaryFile temporaryFile) {
        if(auditEvent.isAudited(AuditProperties.COMMON_RESOURCES_TEMPFILE_SOURCE)) {
            auditRecord.add(AuditProperties.COMMON_RESOURCES_TEMPFILE_SOURCE, temporaryFile.getUser());
        }
        if(auditEvent.isAudited(AuditProperties.COMMON_RESOURCES_TEMPFILE_CREATED)) {
            Date date = new Date(temporaryFile.getCreated());
            auditRecord.add(AuditProperties.COMMON_RESOURCES_TEMPFILE_CREATED, date);
        }
        if(auditEvent.isAudited(AuditProperties.COMMON_RESOURCES_TEMPFILE_DELETED)) {
            // The deletion time is recorded as returned, even when the file has not yet been
            // deleted.
            Date date = new Date(temporaryFile.getDeleted());
            auditRecord.add(AuditProperties.COMMON_RESOURCES_TEMPFILE_DELETED, date);
        }
        if(auditEvent.isAudited(AuditProperties.COMMON_RESOURCES_TEMPFILE_SIZE)) {
            auditRecord.add(AuditProperties.COMMON_RESOURCES_TEMPFILE_SIZE,temporaryFile.getLength());
        }
        if(auditEvent.isAudited(AuditProperties.COMMON_RESOURCES_TEMPFILE_FILE)) {
            auditRecord.add(AuditProperties.COMMON_RESOURCES_TEMPFILE_FILE, temporaryFile.getPath());
        }
    }
}
