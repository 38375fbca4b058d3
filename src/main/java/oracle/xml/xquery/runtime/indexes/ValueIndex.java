package oracle.xml.xquery.runtime.indexes;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An index from values to the items of a buffered sequence: each item is entered under each of
 * its index values (notify); a probe gives the items entered under the values matching the probe
 * value, as the factory's map matches them.
 */
public class ValueIndex {

    /**
     * An item of the indexed sequence: its position in the stream holding it. Entries order by
     * position, which is the order of the items in the sequence.
     */
    public static final class IndexEntry implements Comparable<IndexEntry> {
        private final int m_pos;
        private final MaterializedTokenStream m_stream;

        IndexEntry(int pos, MaterializedTokenStream stream) {
            m_pos = pos;
            m_stream = stream;
        }

        public int compareTo(IndexEntry other) {
            // Entries are ordered by position alone; equals also requires the same stream.
            return m_pos < other.m_pos ? -1 : (m_pos == other.m_pos ? 0 : 1);
        }

        public boolean equals(Object o) {
            return o instanceof IndexEntry && ((IndexEntry) o).m_pos == m_pos
                    && ((IndexEntry) o).m_stream == m_stream;
        }

        /**
         * Equal entries share a position, so hashing on it is consistent with equals.
         */
        public int hashCode() {
            return m_pos;
        }

        ItemIterator item() {
            // The index keeps only the position; the item is read back from the stream on every
            // call.
            return m_stream.createItemIterator(m_pos);
        }
    }

    private final ValueIndexFactory m_factory;
    private ListMap<Object, IndexEntry> m_map;

    public ValueIndex(ValueIndexFactory factory, Context context) throws XQueryException {
        m_factory = factory;
        m_map = factory.createMap(context);
    }

    /**
     * Enters the item at position pos of stream under value.
     */
    public void notify(Token value, int pos, MaterializedTokenStream stream) {
        // notify and probeDistinct both go through keyOf, so an entry and a probe meet only under
        // the same key.
        m_map.addValue(m_factory.keyOf(value), new IndexEntry(pos, stream));
    }

    public boolean isEmpty() {
        return m_map.isEmpty();
    }

    public boolean isClosed() {
        // close sets the map to null, and that is what marks the index as closed.
        return m_map == null;
    }

    public void close() {
        if (m_map != null) {
            m_map.clear();
            m_map = null;
        }
    }

    /**
     * The items matching probe that are not in seen yet, which they are added to; null when
     * there are none. previous is the stream the last probe gave.
     */
    public TokenIterator probeDistinct(Token probe, TokenIterator previous, Set<IndexEntry> seen) {
        List<IndexEntry> entries = m_map.getValues(m_factory.keyOf(probe));
        // No entries under the probe's key gives null, just as when every matching entry has
        // already been seen.
        if (entries == null) {
            return null;
        }
        List<IndexEntry> fresh = new ArrayList<IndexEntry>(entries.size());
        for (IndexEntry e : entries) {
            // seen.add is false for entries that earlier probes sharing seen already returned, so
            // each item is produced at most once across them.
            if (seen.add(e)) {
                fresh.add(e);
            }
        }
        return fresh.isEmpty() ? null : new Items(fresh);
    }

    public String toString() {
        return m_map == null ? "closed" : m_map.toString();
    }

    /**
     * The items of index entries, one after the other.
     */
    private static final class Items extends GenericIterator {
        private final List<IndexEntry> m_entries;
        private int m_next;
        private ItemIterator m_current;

        Items(List<IndexEntry> entries) {
            m_entries = entries;
        }

        public void open() throws XQueryException {
            super.open();
            // open resets the position, so reopening replays the entries from the first.
            m_next = 0;
            m_current = null;
        }

        protected Token fetchNext() throws XQueryException {
            while (true) {
                if (m_current != null) {
                    Token t = m_current.next();
                    if (t != null) {
                        return t;
                    }
                    // Each item iterator is closed once it is exhausted, so at most one is open at
                    // a time.
                    m_current.close();
                    m_current = null;
                }
                if (m_next >= m_entries.size()) {
                    return null;
                }
                // Items follow the order of the list the map gave.
                m_current = m_entries.get(m_next++).item();
                m_current.open();
            }
        }

        public void close() throws XQueryException {
            // close may come before exhaustion, so an item iterator that is still open is closed
            // first.
            if (m_current != null) {
                m_current.close();
                m_current = null;
            }
            super.close();
        }
    }
}
