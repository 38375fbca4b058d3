package oracle.xml.xquery.runtime.join;

import java.util.BitSet;

import oracle.xml.xquery.xdbc.Context;

/**
 * A mask over the item positions of a join input, e.g. the items that found a partner.
 */
public class BitmapIterator {

    /**
     * The mask grows on demand, and positions never set read as false, so a new mask marks
     * nothing.
     */
    private final BitSet m_bits = new BitSet();

    /**
     * A mask for the join running in context; the mask itself needs nothing of it.
     */
    public BitmapIterator(Context context) {
    }

    public void set(int position) {
        m_bits.set(position);
    }

    public boolean isSet(int position) {
        return m_bits.get(position);
    }
}
