/*
 * Maps a byte address space onto pages taken from a page manager: byte pos lives in page index pos
 * / pageSize at offset pos % pageSize, and m_pages holds the manager's page numbers in that index
 * order. Every read and write goes through page(), which swaps the one page buffer and first
 * writes the old page back if it was changed. Position and size are plain counters, and only
 * writes grow the size.
 */
package oracle.xml.xquery.adapter.beabinxml.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.runtime.util.CloseableResource;

/**
 * A binary store kept in pages of a page manager; one page is cached at a time and written back
 * when another is needed. Closing gives the pages back, leaving the page manager open.
 */
public class PageManagerBinaryStore extends AbstractBinaryStore implements CloseableResource {

    private final PageManager m_manager;
    private final int m_pageSize;
    /**
     * Grown only by page() when writing, so every page index up to the highest one written has an
     * entry.
     */
    private final List<Integer> m_pages = new ArrayList<Integer>();
    private long m_position;
    private long m_size;

    /** Index in m_pages of the cached page, or -1. */
    private int m_cached = -1;
    private final byte[] m_buffer;
    /**
     * Set after any write into m_buffer; page() must write the buffer back before it loads another
     * page into it, or those changes are lost.
     */
    private boolean m_dirty;

    public PageManagerBinaryStore(PageManager manager) {
        m_manager = manager;
        m_pageSize = manager.getPageSize();
        m_buffer = new byte[m_pageSize];
    }

    public long position() {
        return m_position;
    }

    /**
     * Any value is taken as is: a later write there allocates pages up to it, and a read at or
     * past the size returns -1.
     */
    public void position(long pos) {
        m_position = pos;
    }

    public long size() {
        return m_size;
    }

    public void write(int val) throws IOException {
        page(m_position, true)[(int) (m_position % m_pageSize)] = (byte) val;
        m_dirty = true;
        m_position++;
        if (m_position > m_size) {
            m_size = m_position;
        }
    }

    /**
     * Copies in chunks that stop at page ends: at position 4090 with 4096-byte pages, 10 bytes go
     * 6 to the end of page 0 and 4 to the start of page 1.
     */
    public void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int at = (int) (m_position % m_pageSize);
            int n = Math.min(length, m_pageSize - at);
            System.arraycopy(buffer, offset, page(m_position, true), at, n);
            m_dirty = true;
            m_position += n;
            offset += n;
            length -= n;
        }
        if (m_position > m_size) {
            m_size = m_position;
        }
    }

    public int read() throws IOException {
        if (m_position >= m_size) {
            return -1;
        }
        int b = page(m_position, false)[(int) (m_position % m_pageSize)] & 0xff;
        m_position++;
        return b;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        if (m_position >= m_size) {
            return -1;
        }
        // Clipped to the stored bytes, so with size 100 and position 95 a request for 10 returns
        // 5.
        length = (int) Math.min(length, m_size - m_position);
        int done = 0;
        while (done < length) {
            int at = (int) (m_position % m_pageSize);
            int n = Math.min(length - done, m_pageSize - at);
            System.arraycopy(page(m_position, false), at, buffer, offset + done, n);
            m_position += n;
            done += n;
        }
        return done;
    }

    /**
     * The cached buffer is not written back, since its page is freed with the rest.
     */
    public void clear() {
        for (Integer page : m_pages) {
            m_manager.freePage(page.intValue());
        }
        m_pages.clear();
        m_cached = -1;
        m_dirty = false;
        m_position = 0;
        m_size = 0;
    }

    public void close() {
        clear();
    }

    /** The cached buffer of the page holding pos, allocating pages up to it when writing. */
    private byte[] page(long pos, boolean forWrite) {
        // With 4096-byte pages, pos 10000 is page index 2 at offset 1808.
        int index = (int) (pos / m_pageSize);
        if (index == m_cached) {
            return m_buffer;
        }
        if (m_dirty) {
            m_manager.writePage(m_pages.get(m_cached).intValue(), m_buffer);
            m_dirty = false;
        }
        // Reads never allocate; they stay below m_size, and writes have already allocated every
        // page below it.
        while (forWrite && index >= m_pages.size()) {
            m_pages.add(Integer.valueOf(m_manager.allocatePage()));
        }
        m_manager.readPage(m_pages.get(index).intValue(), m_buffer);
        m_cached = index;
        return m_buffer;
    }
}
