package oracle.xml.xquery.runtime.join;

import java.util.BitSet;

import oracle.xml.xquery.xdbc.Context;

/**
 * A mask over the item positions of a join input, e.g. the items that found a partner.
 */
public class BitmapIterator {

    private final Context m_context;
    private final BitSet m_bits = new BitSet();

    public BitmapIterator(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    public void set(int position) {
        m_bits.set(position);
    }

    public boolean isSet(int position) {
        return m_bits.get(position);
    }
}
