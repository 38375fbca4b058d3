package oracle.xml.xquery.runtime.sequences;

import java.math.BigInteger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of fn:remove($target, $position): the items of the target without the one at
 * the position, counted from 1. A position outside the sequence removes nothing.
 */
public class Remove extends FirstOrderIterator {
    private final ItemIterator m_item = new ItemIterator();
    /** the position of the item to leave out; 0 before it is read, -1 for none */
    private long m_position;
    /** the position of the last item started */
    private long m_current;
    /** whether m_item is open on an item being returned */
    private boolean m_inItem;

    public Remove(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 2);
        m_position = 0;
        m_current = 0;
        m_inItem = false;
    }

    protected void deinit() throws XQueryException {
        // Closes an item left open when the consumer stops partway through it.
        if (m_inItem) {
            m_item.close();
            m_inItem = false;
        }
    }

    protected Token fetchNext() throws XQueryException {
        // The position is read once per open, on the first fetch.
        if (m_position == 0) {
            BigInteger pos = ((IntegerToken) m_subIters[1].next()).getIntegerValue();
            // A position of 0 or less, or one too large for this range, becomes -1. m_current
            // counts up from 1 and never reaches it, so nothing is removed.
            m_position = pos.signum() > 0 && pos.bitLength() < 63 ? pos.longValue() : -1;
        }
        while (true) {
            if (m_inItem) {
                Token t = m_item.next();
                if (t != null)
                    return t;
                m_item.close();
                m_inItem = false;
            }
            // hasNext is only asked between items, never while an item is open.
            if (!m_subIters[0].hasNext())
                return null;
            // The counter moves before the test, so the first item is position 1. The matching
            // item is skipped whole.
            if (++m_current == m_position) {
                GenericIterator.skipItems(m_subIters[0], 1);
                continue;
            }
            m_item.bind(m_subIters[0]);
            m_item.open();
            m_inItem = true;
        }
    }
}
