package oracle.xml.xquery.runtime.sequences;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the functions of one argument that read the whole input, item by item, before the
 * first item is returned, and return the items in the order arrange leaves them.
 */
abstract class BufferedItemsIterator extends FirstOrderIterator {
    private final ItemIterator m_item = new ItemIterator();
    /** the items read, each a list of tokens */
    private List<List<Token>> m_items;
    private int m_itemPos;
    private int m_tokenPos;

    BufferedItemsIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * Puts the items read, each a list of tokens, in the order they are to be returned.
     */
    protected abstract void arrange(List<List<Token>> items);

    protected void init() throws XQueryException {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
        // m_items being null marks "not read yet", so a reopened iterator reads its input again.
        m_items = null;
        m_itemPos = 0;
        m_tokenPos = 0;
    }

    protected void deinit() throws XQueryException {
        m_items = null;
    }

    protected Token fetchNext() throws XQueryException {
        // The first fetch reads the whole input and arranges it, and only then returns anything.
        if (m_items == null) {
            m_items = new ArrayList<List<Token>>();
            while (m_subIters[0].hasNext()) {
                List<Token> item = new ArrayList<Token>(1);
                // Each bind reads exactly one item, to its null, so the loop advances one item at
                // a time.
                m_item.bind(m_subIters[0]);
                m_item.open();
                Token t;
                while ((t = m_item.next()) != null)
                    item.add(t.materialize());
                m_item.close();
                m_items.add(item);
            }
            arrange(m_items);
        }
        while (m_itemPos < m_items.size()) {
            List<Token> item = m_items.get(m_itemPos);
            if (m_tokenPos < item.size())
                return item.get(m_tokenPos++);
            // A finished item is dropped from the list, so what has been returned can be collected
            // while the rest is still being delivered.
            m_items.set(m_itemPos++, null);
            m_tokenPos = 0;
        }
        return null;
    }
}
