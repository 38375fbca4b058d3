package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The item of a sequence (argument 0) at a position (argument 1), counted from 1 when oneBased
 * and from 0 otherwise; empty when there is no item there or the position is not a whole
 * number.
 */
public class Nth extends FirstOrderIterator {

    private final boolean m_oneBased;
    private final ItemIterator m_item = new ItemIterator();
    private boolean m_started;

    public Nth(Context context, Context staticContext, TokenIterator[] subIters, boolean oneBased) {
        super(context, staticContext, subIters);
        m_oneBased = oneBased;
    }

    protected void init() throws XQueryException {
        // Reset so that each open reads the position again.
        m_started = false;
    }

    protected Token fetchNext() throws XQueryException {
        if (!m_started) {
            m_started = true;
            // With oneBased, position 3 skips 2 items. Position 0 one-based, a negative position,
            // or -1 (not a whole number) gives a negative skip and so the empty sequence.
            long skip = position(m_subIters[1].next()) - (m_oneBased ? 1 : 0);
            if (skip < 0) {
                return null;
            }
            GenericIterator.skipItems(m_subIters[0], skip);
            m_item.bind(m_subIters[0]);
            m_item.open();
        }
        // After the first call this only streams the tokens of the one selected item.
        return m_item.next();
    }

    /**
     * The whole number t holds, or -1 (also for an integer past the range of long, where no item
     * is).
     */
    private static long position(Token t) {
        double d;
        if (t instanceof IntegerToken) {
            // A bitLength below 64 fits in a long. Negative integers pass through, and their
            // negative skip gives the empty sequence.
            return ((IntegerToken) t).getIntegerValue().bitLength() < 64 ? ((IntegerToken) t).longValue() : -1;
        } else if (t instanceof DecimalToken) {
            d = ((DecimalToken) t).getDecimalValue().doubleValue();
        } else if (t instanceof DoubleToken) {
            d = ((DoubleToken) t).getDoubleValue();
        } else if (t instanceof FloatToken) {
            d = ((FloatToken) t).getFloatValue();
        } else {
            return -1;
        }
        // Fractions, infinities and NaN all give -1; NaN fails because it never equals itself.
        return d == Math.rint(d) && !Double.isInfinite(d) ? (long) d : -1;
    }

    protected void deinit() throws XQueryException {
        m_item.close();
    }
}
