package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.scalable.PageManager;

/**
 * Stand-in part shared by the page managers of the outside XML parser library: page numbering
 * of fixed size pages, freed numbers handed out again first.
 */
abstract class PagePool implements PageManager {

    public static final int PAGE_SIZE = 4096;

    /** Pages numbered so far. */
    protected int m_pageCount;
    private final List<Integer> m_free = new ArrayList<Integer>();

    public int getPageSize() {
        return PAGE_SIZE;
    }

    public synchronized int allocatePage() {
        if (!m_free.isEmpty()) {
            return m_free.remove(m_free.size() - 1);
        }
        return m_pageCount++;
    }

    public synchronized void freePage(int pageNo) {
        m_free.add(pageNo);
    }
}
