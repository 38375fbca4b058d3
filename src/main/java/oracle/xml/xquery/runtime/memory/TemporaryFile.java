package oracle.xml.xquery.runtime.memory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.util.CloseableResource;

/**
 * A file in the local file system that holds data of one query for a while
 * (for example a sequence spilled to disk). Closing it closes the streams
 * opened on it and deletes it through its manager; the first close counts,
 * later ones do nothing. Creation and deletion times, size and path stay
 * available after close for auditing.
 */
public class TemporaryFile implements CloseableResource
{
    private final File m_file;

    private final String m_user;

    private final TemporaryFileManager m_manager;

    private final long m_created;

    private long m_deleted;

    /**
     * -1 until close records the size.
     */
    private long m_length = -1;

    /**
     * Every stream ever opened is kept, so close can close them all.
     */
    private final List<java.io.Closeable> m_streams = new ArrayList<java.io.Closeable>();

    /**
     * @param file
     *            the file, already created
     * @param user
     *            who the file is kept for (a query or component name), for
     *            auditing
     * @param manager
     *            the manager that deletes the file on close
     */
    public TemporaryFile(File file, String user, TemporaryFileManager manager)
    {
        m_file = file;
        m_user = user;
        m_manager = manager;
        // The time of construction, not of the file's creation on disk.
        m_created = System.currentTimeMillis();
    }

    public String getPath()
    {
        return m_file.getPath();
    }

    public String getUser()
    {
        return m_user;
    }

    /** Returns the creation time in epoch milliseconds. */
    public long getCreated()
    {
        return m_created;
    }

    /** Returns the deletion time in epoch milliseconds, or 0 while the file exists. */
    public synchronized long getDeleted()
    {
        return m_deleted;
    }

    /** Returns the size in bytes; after close, the size the file had when deleted. */
    public synchronized long getLength()
    {
        // Once deleted, File.length would give 0, so the size recorded at close is used.
        return m_deleted != 0 ? m_length : m_file.length();
    }

    /** Opens a new stream that writes the file from its start. */
    public synchronized OutputStream getOutputStream() throws IOException
    {
        checkOpen();
        // FileOutputStream truncates, so every writer starts from an empty file.
        OutputStream out = new FileOutputStream(m_file);
        m_streams.add(out);
        return out;
    }

    /** Opens a new stream that reads the file from its start. */
    public synchronized InputStream getInputStream() throws IOException
    {
        checkOpen();
        InputStream in = new FileInputStream(m_file);
        m_streams.add(in);
        return in;
    }

    public synchronized void close() throws XQueryException
    {
        // A nonzero deletion time marks the file closed; later closes do nothing.
        if (m_deleted != 0)
        {
            return;
        }
        IOException failure = null;
        // Every stream is closed even when one fails; only the last failure is kept.
        for (java.io.Closeable c : m_streams)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                failure = e;
            }
        }
        m_streams.clear();
        // The size is taken before deletion, while the file still exists.
        m_length = m_file.length();
        // Marked closed before the delete, so streams can no longer be opened even if deletion
        // fails.
        m_deleted = System.currentTimeMillis();
        if (m_manager != null)
        {
            m_manager.deleteTemporaryFile(m_file);
        }
        else
        {
            m_file.delete();
        }
        // A stream failure is thrown only after the file has been deleted.
        if (failure != null)
        {
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(failure);
        }
    }

    private void checkOpen() throws IOException
    {
        // Callers hold the lock, so no stream can be opened while close runs.
        if (m_deleted != 0)
        {
            throw new IOException("temporary file already closed: " + m_file);
        }
    }

    @Override
    public String toString()
    {
        return getPath();
    }
}
