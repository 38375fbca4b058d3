/*
 * Keeps fixed-size pages in a Blob made by the given connection and freed on close; reading past
 * its end gives zeros.
 */
package oracle.xml.parser.v2;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the LOB based page manager of the outside XML parser library: pages kept in a
 * temporary BLOB of the given JDBC connection.
 */
public class BlobPageManager extends PagePool {

    private final Blob m_blob;

    public BlobPageManager(Connection conn) throws SQLException {
        m_blob = conn.createBlob();
    }

    public synchronized void readPage(int pageNo, byte[] buf) {
        try {
            long at = (long) pageNo * PAGE_SIZE;
            java.util.Arrays.fill(buf, 0, PAGE_SIZE, (byte) 0);
            long len = m_blob.length();
            if (at < len) {
                byte[] got = m_blob.getBytes(at + 1, (int) Math.min(PAGE_SIZE, len - at));
                System.arraycopy(got, 0, buf, 0, got.length);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void writePage(int pageNo, byte[] buf) {
        try {
            m_blob.setBytes((long) pageNo * PAGE_SIZE + 1, buf, 0, PAGE_SIZE);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void close() {
        try {
            m_blob.free();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
