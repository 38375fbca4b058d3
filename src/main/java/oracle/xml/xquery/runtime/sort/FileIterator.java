package oracle.xml.xquery.runtime.sort;

import java.util.Comparator;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.ItemInBuffer;
import oracle.xml.xquery.runtime.util.TokenBuffer;

/**
 * A sorted run of items taking part in a merge: the subclass keeps the run's tokens in m_buffer
 * and moves m_item to the next item of the run on reset, which returns false at the end. Runs
 * are ordered by their head items with the merge's comparator.
 */
public abstract class FileIterator implements Comparable<FileIterator> {

    /** The tokens of the run's items. */
    protected TokenBuffer m_buffer;

    /** The head item of the run. */
    protected ItemInBuffer m_item;

    /** At most this many items of the run are held in memory at a time. */
    protected final int m_maxInMem;

    /**
     * Raw type; its unchecked use is in compareTo.
     */
    private final Comparator m_cmp;
    private boolean m_exhausted;

    protected FileIterator(int maxInMem, Comparator cmp) {
        m_maxInMem = maxInMem;
        m_cmp = cmp;
    }

    /**
     * Moves m_item to the next item of the run; false when the run is over.
     */
    public abstract boolean reset();

    public void open() throws XQueryException {
        // Opening a run without a head item marks it finished at once.
        m_exhausted = m_item == null;
    }

    public void close() {
        m_item = null;
        m_exhausted = true;
    }

    /**
     * The head item of the run, or null once the run is over.
     */
    public QueueItem head() {
        // A new QueueItem is made on each call, so compareTo builds two.
        return m_exhausted ? null : new QueueItem(m_item, this);
    }

    /**
     * Drops the head item.
     */
    public void advance() {
        // reset is not called again once the run has ended.
        if (!m_exhausted && !reset()) {
            m_exhausted = true;
        }
    }

    @SuppressWarnings("unchecked")
    public int compareTo(FileIterator other) {
        // A finished run's head is null, so the comparator must accept null.
        return m_cmp.compare(head(), other.head());
    }
}
