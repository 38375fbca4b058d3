package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.ItemInBuffer;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.TokenBufferIndex;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Sorts the items of its input (m_subIters[0]): on the first fetch the items are read into
 * m_buffer, one index entry each in m_items, and the entries are put in order by comparison,
 * stably, so items that compare equal keep their input order. The items are then delivered in
 * that order. A subclass computes the sort values of an entry (m_noVal of them) as comparison
 * needs them, reading the item through m_matTS.
 */
public abstract class GeneralSort extends FirstOrderIterator implements Mortal {

    /** Number of sort values per item. */
    protected int m_noVal;

    /** The tokens of the items. */
    protected TokenBuffer m_buffer;

    /** One entry per item, in sorted order once sorted. */
    protected TokenBufferIndex m_items;

    /** The stream over m_buffer the sort values are computed from. */
    protected MaterializedTokenStream m_matTS;

    /**
     * die may be called from another thread; volatile makes the reason visible to checkAlive.
     */
    private volatile XQueryException m_die;
    private boolean m_sorted;
    private int m_next;
    private TokenIterator m_current;

    protected GeneralSort(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * Negative, 0 or positive as the item of m1 goes before, with, or after that of m2.
     */
    protected abstract int comparison(QueueItem m1, QueueItem m2) throws XQueryException;

    protected abstract int comparison(ItemInBuffer ibb1, ItemInBuffer ibb2) throws XQueryException;

    protected void init() throws XQueryException {
        // Reset so that a reopened iterator reads and sorts its input again.
        m_sorted = false;
        m_next = 0;
        m_current = null;
    }

    public TokenBuffer getBuffer() {
        return m_buffer;
    }

    public TokenBufferIndex getIndex() {
        return m_items;
    }

    public void die(XQueryException reason) {
        m_die = reason;
    }

    protected Token fetchNext() throws XQueryException {
        // Nothing is read until the first fetch; then the whole input is sorted before anything is
        // returned.
        if (!m_sorted) {
            sort();
            m_sorted = true;
        }
        while (true) {
            if (m_current != null) {
                Token t = m_current.next();
                if (t != null) {
                    return t;
                }
                m_current.close();
                m_current = null;
            }
            // size, not the array length, is the number of entries.
            if (m_next >= m_items.size) {
                return null;
            }
            // Each item is streamed from its own buffer range, with end exclusive.
            ItemInBuffer item = m_items.items[m_next++];
            m_current = m_buffer.iterator(item.start, item.end);
            m_current.open();
        }
    }

    private void checkAlive() throws XQueryException {
        XQueryException die = m_die;
        if (die != null) {
            throw die;
        }
    }

    /**
     * Reads the input and sorts its items.
     */
    private void sort() throws XQueryException {
        // The buffer is kept across opens and cleared instead of being reallocated.
        if (m_buffer == null) {
            m_buffer = new TokenBuffer();
        } else {
            m_buffer.clear();
        }
        m_items = new TokenBufferIndex();
        ItemIterator item = new ItemIterator();
        TokenIterator input = m_subIters[0];
        while (input.hasNext()) {
            // Checked between items, so a kill stops the read without waiting for the input to
            // end.
            checkAlive();
            ItemInBuffer ibb = new ItemInBuffer(m_noVal);
            ibb.start = m_buffer.size();
            item.bind(input);
            item.open();
            m_buffer.addAll(item);
            item.close();
            // end is exclusive: a 3-token item starting at 5 has end 8.
            ibb.end = m_buffer.size();
            m_items.put(ibb);
        }
        // Built after every item is buffered and before any comparison, since sort values are read
        // through it.
        m_matTS = MaterializedTokenStream.create().init(m_buffer);
        int n = m_items.size;
        ItemInBuffer[] work = new ItemInBuffer[n];
        mergeSort(m_items.items, work, 0, n);
    }

    /**
     * Stable merge sort of a[from, to).
     */
    private void mergeSort(ItemInBuffer[] a, ItemInBuffer[] work, int from, int to)
            throws XQueryException {
        if (to - from < 2) {
            return;
        }
        // The unsigned shift keeps from + to from turning negative on overflow.
        int mid = (from + to) >>> 1;
        mergeSort(a, work, from, mid);
        mergeSort(a, work, mid, to);
        // Halves already in order need no merge, so sorted input costs one comparison per level.
        if (comparison(a[mid - 1], a[mid]) <= 0) {
            return;
        }
        checkAlive();
        // merged into work and copied back, so that a holds every item while comparing (a
        // subclass may compute a sort value for all the items of m_items at once)
        int i = from;
        int j = mid;
        for (int k = from; k < to; k++) {
            // On a tie the left element is taken first, which keeps the sort stable.
            if (j >= to || (i < mid && comparison(a[i], a[j]) <= 0)) {
                work[k] = a[i++];
            } else {
                work[k] = a[j++];
            }
        }
        System.arraycopy(work, from, a, from, to - from);
    }

    protected void deinit() throws XQueryException {
        if (m_current != null) {
            m_current.close();
            m_current = null;
        }
    }
}
