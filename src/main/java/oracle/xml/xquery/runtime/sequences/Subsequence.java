/*
 * Returns the items of the first argument from a start position for an optional length, covering
 * positions from the rounded start up to but not including start + length. The first fetchNext
 * call reads the start and length arguments, skips the leading items and sets a countdown in
 * m_end. It then streams the tokens of each chosen item through m_itemIter, rebinding it to the
 * input for each item until the countdown or the input runs out.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.numeric.DoubleRound;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class Subsequence extends FirstOrderIterator {
    // State management
    private static final short ST_FIRST = 0; // not initialized yet
    private static final short ST_NEXT = 1;
    private static final short ST_DONE = 2;

    private short m_state;
    private long m_start;
    /**
     * Exclusive end position; after skipping it is rebased so that it equals the number of items
     * still allowed plus one, and it only matters while m_hasEnd is set.
     */
    private long m_end;
    private boolean m_hasEnd;
    private final ItemIterator m_itemIter;


    public Subsequence(Context context, Context sctx, TokenIterator[] iters) {
        super(context, sctx, iters);
        m_itemIter = new ItemIterator();
    }

    protected final void init() throws XQueryException {
        m_state = ST_FIRST;

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(2, 3);
        }
    }

    protected final Token fetchNext() throws XQueryException {
        switch (m_state) {
            case ST_FIRST:
                // An empty input gives an empty result without reading the start or length
                // arguments.
                if (!(m_subIters[0].hasNext())) {
                    m_state = ST_DONE;
                    return null;
                }

                double dStart;
                Token tok = m_subIters[1].next();

                // 3089 is the integer token kind
                if (tok.getKind() == Token.Kind.INTEGER) {
                    m_start = ((IntegerToken) tok).longValueExact();
                    dStart = m_start;
                } else {
                    // A non-integer start is rounded first; NaN or positive infinity selects
                    // nothing, and negative infinity behaves as position 1.
                    dStart = DoubleRound.round(((DoubleToken) tok)
                            .getDoubleValue());

                    if (Double.isNaN(dStart) ||
                        (dStart == Double.POSITIVE_INFINITY)) {
                        m_state = ST_DONE;
                        return null;
                    } else if (dStart == Double.NEGATIVE_INFINITY) {
                        // negative infinity
                        m_start = 1;
                    } else {
                        // finite numeric
                        m_start = (long) dStart;
                    }
                }

                m_hasEnd = false;

                if (m_subIters.length == 3) {
                    tok = m_subIters[2].next();
                    // The length is added to the rounded start to give the exclusive end. NaN or
                    // an end below 1 selects nothing, and a positive infinite end leaves m_hasEnd
                    // false so the rest of the input is returned.
                    double dEnd = dStart + (tok.getKind() == Token.Kind.INTEGER
                                            ? ((IntegerToken) tok).longValueExact()
                                            : DoubleRound.round(((DoubleToken) tok).getDoubleValue()));

                    if (Double.isNaN(dEnd) || (dEnd < 1)) {
                        m_state = ST_DONE;
                        return null;
                    } else if (dEnd != Double.POSITIVE_INFINITY) {
                        m_end = (long) dEnd;
                        m_hasEnd = true;
                    }
                }

                // A start of 1 or less skips nothing and keeps m_end as it is. Example: start 3,
                // length 2 gives m_end 5; two items are skipped and m_end becomes 5 - 3 + 1 = 3.
                if (m_start > 1) {
                    m_subIters[0].skipItems(m_start - 1);
                    m_end = m_end - m_start + 1;
                }

                // An m_end of 1 allows no item; for example start 2, length 0 gives m_end 2, which
                // is rebased to 1.
                if (m_hasEnd && m_end <= 1 || !m_subIters[0].hasNext()) {
                    m_state = ST_DONE;
                    return null;
                }

                // Each item taken costs one from m_end. The case falls through, so this same call
                // returns the first token of the first item.
                m_end--;
                m_itemIter.bind(m_subIters[0]);
                m_itemIter.open();
                m_state = ST_NEXT;

            case ST_NEXT:
                if (m_itemIter.hasNext()) {
                    return m_itemIter.next();
                }

                // The current item is finished, and another is bound only while the countdown
                // allows it. Continuing the example, m_end goes from 3 to 2 for the first item and
                // from 2 to 1 for the second, after which this check fails.
                m_itemIter.close();

                if ((!m_hasEnd || (m_end > 1)) && m_subIters[0].hasNext()) {
                    m_end--;
                    m_itemIter.bind(m_subIters[0]);
                    m_itemIter.open();
                    return m_itemIter.next();
                }
                m_state = ST_DONE;
                return null;

            case ST_DONE:
                return null;

            default:
                throw new IllegalStateException();
        }
    }
}
