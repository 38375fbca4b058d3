package oracle.xml.xquery.runtime.memory;

import java.io.IOException;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.ResourceCloser;

/**
 * What a query execution is granted besides its heap: the right to put
 * intermediate results into temporary files. An allowance stays valid until
 * it is revoked; the context reports a revoked allowance as absent.
 */
public class Allowance
{
    private final TemporaryFileManager m_fileManager;

    /**
     * Volatile, so a revoke from another thread is seen here without locking.
     */
    private volatile boolean m_valid = true;

    /**
     * @param fileManager
     *            creates and deletes the temporary files
     */
    public Allowance(TemporaryFileManager fileManager)
    {
        m_fileManager = fileManager;
    }

    public boolean isValid()
    {
        return m_valid;
    }

    /** Ends the allowance; no more files can be had through it. */
    public void revoke()
    {
        // Files already created are not touched; they stay with their resource closer.
        m_valid = false;
    }

    /**
     * Creates a temporary file through the file manager, which registers it
     * with the given resource closer so that it is closed (and deleted) with it.
     * 
     * @param resourceCloser
     *            closer of the query's resources, or null
     * @param auditEvent
     *            event that audits the file's use, or null
     * @param name
     *            text the file name is to contain
     * @throws IOException
     *             if the allowance was revoked or the file cannot be created
     */
    public TemporaryFile getNewTemporaryFile(ResourceCloser resourceCloser, AuditEvent auditEvent,
        String name) throws IOException, XQueryException
    {
        // Only new files are refused after a revoke.
        if (!m_valid)
        {
            throw new IOException("the allowance for temporary files has been revoked");
        }
        return m_fileManager.createAuditedTemporaryFile(resourceCloser, auditEvent, name);
    }
}
