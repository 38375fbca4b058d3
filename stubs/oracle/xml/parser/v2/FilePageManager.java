package oracle.xml.parser.v2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Stand-in for the file based page manager of the outside XML parser library: pages kept in a
 * random access file.
 */
public class FilePageManager extends PagePool {

    private final RandomAccessFile m_file;
    private final File m_path;

    /**
     * Opens the file as page storage; mode "new" starts it empty, any other mode keeps what it
     * holds.
     */
    public FilePageManager(String fileName, String mode) {
        try {
            m_path = new File(fileName);
            m_file = new RandomAccessFile(m_path, "rw");
            if ("new".equals(mode)) {
                m_file.setLength(0);
            }
            m_pageCount = (int) (m_file.length() / PAGE_SIZE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void readPage(int pageNo, byte[] buf) {
        try {
            long at = (long) pageNo * PAGE_SIZE;
            java.util.Arrays.fill(buf, 0, PAGE_SIZE, (byte) 0);
            if (at < m_file.length()) {
                m_file.seek(at);
                int done = 0;
                while (done < PAGE_SIZE) {
                    int got = m_file.read(buf, done, PAGE_SIZE - done);
                    if (got < 0) {
                        break;
                    }
                    done += got;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void writePage(int pageNo, byte[] buf) {
        try {
            m_file.seek((long) pageNo * PAGE_SIZE);
            m_file.write(buf, 0, PAGE_SIZE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void close() {
        try {
            m_file.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
