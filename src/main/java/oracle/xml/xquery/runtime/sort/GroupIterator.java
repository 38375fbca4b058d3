package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.ItemInBuffer;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.runtime.util.TokenBufferIndex;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The items of one group of a sorted index: the entries from the group's first position on
 * whose grouping values (the entries' sort values) equal those of the first entry. exhaust skips
 * what is left of the group and moves to the next group.
 */
public class GroupIterator extends GenericIterator {

    /**
     * Each index entry is a slice of this buffer, and the entries are expected sorted so that
     * equal grouping values sit next to each other.
     */
    private final TokenBuffer m_buffer;
    private final TokenBufferIndex m_index;
    private final ComparisonIterator m_eq;

    /** Index positions of the group: [m_start, m_end). */
    private int m_start;
    private int m_end;
    private int m_pos;
    private TokenIterator m_current;

    public GroupIterator(Context context, Context staticContext, TokenBuffer buffer,
            TokenBufferIndex index) {
        super(context, staticContext);
        m_buffer = buffer;
        m_index = index;
        // One equality is built here and reused for every comparison in setIndexPos.
        ValueEqual eq = new ValueEqual(context, staticContext, null);
        eq.setTokenFactory(context.getTokenFactory());
        m_eq = eq;
    }

    /**
     * Makes the group starting at index position pos the current group.
     */
    public void setIndexPos(int pos) throws XQueryException {
        closeCurrent();
        m_start = pos;
        m_pos = pos;
        m_end = pos;
        // A position at or past the end gives an empty group (m_end == m_start), so
        // moreGroupsAvailable is false.
        if (pos < m_index.size) {
            ItemInBuffer first = m_index.items[pos];
            // The first entry always belongs to its own group, so m_end moves at least once. For
            // values a, a, b from position 0, m_end stops at 2.
            do {
                m_end++;
            } while (m_end < m_index.size && sameValues(first.values, m_index.items[m_end].values, m_eq));
        }
    }

    public int getIndexPos() {
        return m_start;
    }

    public boolean moreGroupsAvailable() {
        return m_start < m_index.size;
    }

    /**
     * Skips the rest of the current group; the next group becomes current.
     */
    public void exhaust() throws XQueryException {
        closeCurrent();
        // The new group starts where the old one ended, but it stays empty (m_pos == m_end) until
        // setIndexPos(getIndexPos()) finds its end.
        m_start = m_end;
        m_pos = m_end;
    }

    public void open() throws XQueryException {
        super.open();
        closeCurrent();
        // Reopening rewinds to the group's first entry, so the same group can be read again.
        m_pos = m_start;
    }

    protected Token fetchNext() throws XQueryException {
        while (true) {
            if (m_current != null) {
                Token t = m_current.next();
                if (t != null) {
                    return t;
                }
                closeCurrent();
            }
            if (m_pos >= m_end) {
                return null;
            }
            // The entries are streamed one after another, each over its [start, end) slice of the
            // buffer.
            ItemInBuffer item = m_index.items[m_pos++];
            m_current = m_buffer.iterator(item.start, item.end);
            m_current.open();
        }
    }

    private void closeCurrent() throws XQueryException {
        if (m_current != null) {
            m_current.close();
            m_current = null;
        }
    }

    public void close() throws XQueryException {
        closeCurrent();
        super.close();
    }

    /**
     * The next item of sequence, read through item into a buffer of its own; null at the end.
     */
    static TokenBuffer readItem(ItemIterator item, TokenIterator sequence) throws XQueryException {
        // An ended sequence gives null rather than an empty buffer, which is how callers detect
        // the end of the input.
        if (!sequence.hasNext()) {
            return null;
        }
        TokenBuffer buffer = new TokenBuffer();
        item.bind(sequence);
        item.open();
        // This reads the whole item, so the sequence is left at the start of the next one.
        buffer.addAll(item);
        item.close();
        return buffer;
    }

    /**
     * True when the grouping values are pairwise equal: both empty, both NaN, or equal by eq.
     */
    static boolean sameValues(Token[] a, Token[] b, ComparisonIterator eq) throws XQueryException {
        return sameValues(a, b, new ComparisonIterator[] { eq });
    }

    static boolean sameValues(Token[] a, Token[] b, ComparisonIterator[] eqs)
            throws XQueryException {
        // A null array counts as no values and matches anything. b must have at least as many
        // entries as a.
        int n = a == null ? 0 : a.length;
        for (int i = 0; i < n; i++) {
            Token x = a[i];
            Token y = b[i];
            if (x == null || y == null) {
                // Null is an empty grouping value, and it equals only another empty value.
                if (x != y) {
                    return false;
                }
            } else if (isNaN(x) && isNaN(y)) {
                continue;
            } else if (!eqs[Math.min(i, eqs.length - 1)].compare(x, y, CodepointCollator.INSTANCE)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNaN(Token t) {
        if (t instanceof DoubleToken) {
            return Double.isNaN(((DoubleToken) t).getDoubleValue());
        }
        if (t instanceof FloatToken) {
            return Float.isNaN(((FloatToken) t).getFloatValue());
        }
        return false;
    }

    /**
     * A group belongs to the run of its grouping iterator and is not copied on its own.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        throw new CloneNotSupportedException(getClass().getName());
    }
}
