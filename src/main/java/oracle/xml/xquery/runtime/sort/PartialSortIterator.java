/*
 * Sorts an input that already arrives ordered by its leading keys, one partition at a time.
 * fetchNext drains the SortIterator of the current partition, closes it, and then asks
 * nextPartition for the next one. nextPartition copies adjacent items into m_partition for as long
 * as their presort values equal those of the partition's first item, and keeps the first differing
 * item as the lookahead. That lookahead (m_ahead and m_aheadValues) carries the item across from
 * one partition to the next. The previous sort is always closed before m_partition is cleared and
 * refilled.
 */
package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Order by on an input already sorted by its leading keys: the input is cut into partitions of
 * adjacent items with equal leading (presorting) values, and each partition is sorted on its own
 * by the remaining keys, so only one partition is held in memory.
 */
public class PartialSortIterator extends GenericIterator {

    private final TokenIterator m_sequence;
    private final RTVariable[] m_presortVars;
    private final RTVariable[] m_sortVars;
    private final TokenIterator[] m_presortingIters;
    private final TokenIterator[] m_sortingIters;
    private final boolean[] m_ascending;
    private final boolean[] m_emptyGreatest;
    private final XQueryCollator[] m_collators;
    private final boolean[] m_clusterOnly;
    private final XQueryType[] m_types;

    /**
     * Buffer, iterator and comparator are reused by every partition. m_partitionIter is created
     * once over m_partition and only has its positions reset.
     */
    private final ItemIterator m_item = new ItemIterator();
    private final TokenBuffer m_partition = new TokenBuffer();
    private final TokenBuffer.Iterator m_partitionIter = m_partition.iterator(0, 0);
    private ComparisonIterator m_eq;

    /**
     * Lookahead: the first item read that did not join the last partition, with its presort
     * values; null before the first read and at the end of the input.
     */
    private TokenBuffer m_ahead;
    private Token[] m_aheadValues;
    private SortIterator m_sort;
    private boolean m_done;

    public PartialSortIterator(Context context, Context staticContext, TokenIterator sequence,
            RTVariable[] presortVars, RTVariable[] sortVars, TokenIterator[] presortingIters,
            TokenIterator[] sortingIters, boolean[] ascending, boolean[] emptyGreatest,
            XQueryCollator[] collators, boolean[] clusterOnly, XQueryType[] types) {
        super(context, staticContext);
        m_sequence = sequence;
        m_presortVars = presortVars;
        m_sortVars = sortVars;
        m_presortingIters = presortingIters;
        m_sortingIters = sortingIters;
        m_ascending = ascending;
        m_emptyGreatest = emptyGreatest;
        m_collators = collators;
        m_clusterOnly = clusterOnly;
        m_types = types;
    }

    public void open() throws XQueryException {
        super.open();
        m_sequence.open();
        m_ahead = null;
        m_aheadValues = null;
        m_sort = null;
        m_done = false;
        // The ValueEqual comparator is built on the first open only and kept for later opens and
        // partitions.
        if (m_eq == null) {
            ValueEqual eq = new ValueEqual(m_context, m_staticContext, null);
            eq.setTokenFactory(m_tokenFactory);
            m_eq = eq;
        }
    }

    protected Token fetchNext() throws XQueryException {
        while (true) {
            // The current partition's sort is closed and dropped once it is drained, so
            // nextPartition never clears the buffer while a sort still reads it.
            if (m_sort != null) {
                Token t = m_sort.next();
                if (t != null) {
                    return t;
                }
                m_sort.close();
                m_sort = null;
            }
            // m_done keeps a drained iterator from reading the input again on later calls.
            if (m_done || !nextPartition()) {
                m_done = true;
                return null;
            }
        }
    }

    /**
     * Reads the next partition and starts its sort; false at the end of the input.
     */
    private boolean nextPartition() throws XQueryException {
        // Only the very first partition finds no lookahead; every later partition starts with the
        // item that ended the previous one.
        if (m_ahead == null) {
            m_ahead = readItem();
            if (m_ahead == null) {
                return false;
            }
            m_aheadValues = presortValues(m_ahead);
        }
        // Each item is compared with the partition's first item, not the one before it. Null
        // values match only null, and NaN matches NaN. For presort values 1, 1, 2, the first two
        // items form a partition and the third becomes the lookahead.
        Token[] values = m_aheadValues;
        m_partition.clear();
        do {
            m_partition.addAll(m_ahead);
            m_ahead = readItem();
            m_aheadValues = m_ahead == null ? null : presortValues(m_ahead);
        } while (m_ahead != null
                && GroupIterator.sameValues(values, m_aheadValues, m_eq));
        // The iterator is re-aimed at all of m_partition, [0, size), before a new SortIterator is
        // built over it for the remaining keys.
        m_partitionIter.setPositions(0, m_partition.size());
        // Each partition's sort gets its own copy of the key-type array.
        m_sort = new SortIterator(m_context, m_staticContext, m_sortVars, m_partitionIter,
                m_sortingIters, m_ascending, m_emptyGreatest, m_collators, m_clusterOnly,
                m_types.clone());
        m_sort.setTokenFactory(m_tokenFactory);
        m_sort.open();
        return true;
    }

    private TokenBuffer readItem() throws XQueryException {
        return GroupIterator.readItem(m_item, m_sequence);
    }

    /**
     * Each presort variable is bound to a fresh iterator over the item. Only the first token of
     * each presorting expression is kept, materialized, and an empty result gives null.
     */
    private Token[] presortValues(TokenBuffer item) throws XQueryException {
        for (RTVariable var : m_presortVars) {
            var.bind(item.iterator());
        }
        Token[] values = new Token[m_presortingIters.length];
        for (int i = 0; i < values.length; i++) {
            m_presortingIters[i].open();
            Token t = m_presortingIters[i].next();
            values[i] = t == null ? null : t.materialize();
            m_presortingIters[i].close();
        }
        return values;
    }

    /**
     * The partition sort is closed before the input, and super.close runs even if one of these
     * throws.
     */
    public void close() throws XQueryException {
        try {
            if (m_sort != null) {
                m_sort.close();
                m_sort = null;
            }
            m_sequence.close();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // Each clone gets its own copies of the collators and the key-type array, while the order
        // flag arrays are shared.
        XQueryCollator[] collators = new XQueryCollator[m_collators.length];
        for (int i = 0; i < collators.length; i++) {
            collators[i] = m_collators[i] == null ? null : m_collators[i].copy();
        }
        PartialSortIterator clone = new PartialSortIterator(cc.getContext(), m_staticContext,
                cc.getCloneFor(m_sequence), cc.getCloneFor(m_presortVars),
                cc.getCloneFor(m_sortVars), cc.getCloneFor(m_presortingIters),
                cc.getCloneFor(m_sortingIters), m_ascending, m_emptyGreatest, collators,
                m_clusterOnly, m_types.clone());
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    /**
     * Draws the graph edges to the input and to every presorting and sorting expression, then each
     * of those is drawn in turn.
     */
    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_sequence.getName(), "sequence", "");
        ((Drawable) m_sequence).draw(g);
        for (int i = 0; i < m_presortingIters.length; i++) {
            g.edge(getName(), m_presortingIters[i].getName(), "presorting[" + i + "]", "");
            ((Drawable) m_presortingIters[i]).draw(g);
        }
        for (int i = 0; i < m_sortingIters.length; i++) {
            g.edge(getName(), m_sortingIters[i].getName(), "sorting[" + i + "]", "");
            ((Drawable) m_sortingIters[i]).draw(g);
        }
    }
}
