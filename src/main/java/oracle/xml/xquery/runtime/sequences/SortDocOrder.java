package oracle.xml.xquery.runtime.sequences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Sorts a sequence of nodes into document order, by their node identifiers; nodes of the same
 * identity stay, in their input order (removing them is left to the distinct-nodes operators).
 * A sequence holding an atomic value or a node without identifier is passed on unchanged.
 * The whole input is read before the first item is returned.
 */
public class SortDocOrder extends FirstOrderIterator {

    /** Orders items, each a list of tokens, by the identifier of their first token. */
    private static final Comparator<List<Token>> DOC_ORDER = new Comparator<List<Token>>() {
        public int compare(List<Token> a, List<Token> b) {
            return ((NodeToken) a.get(0)).getID().compareTo(((NodeToken) b.get(0)).getID());
        }
    };

    private final ItemIterator m_item = new ItemIterator();
    private List<List<Token>> m_items;
    private int m_itemPos;
    private int m_tokenPos;

    public SortDocOrder(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected void init() throws XQueryException {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
        m_items = null;
        m_itemPos = 0;
        m_tokenPos = 0;
    }

    protected void deinit() throws XQueryException {
        m_items = null;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_items == null)
            load();
        while (m_itemPos < m_items.size()) {
            List<Token> item = m_items.get(m_itemPos);
            if (m_tokenPos < item.size())
                return item.get(m_tokenPos++);
            m_items.set(m_itemPos++, null);
            m_tokenPos = 0;
        }
        return null;
    }

    /**
     * Reads the input item by item and sorts the items when all are nodes with identifiers.
     */
    private void load() throws XQueryException {
        m_items = new ArrayList<List<Token>>();
        boolean sortable = true;
        while (m_subIters[0].hasNext()) {
            List<Token> item = new ArrayList<Token>(1);
            m_item.bind(m_subIters[0]);
            m_item.open();
            Token t;
            while ((t = m_item.next()) != null)
                item.add(t.materialize());
            m_item.close();
            Token first = item.get(0);
            if (!Token.Kind.isNode(first) || ((NodeToken) first).getID() == null)
                sortable = false;
            m_items.add(item);
        }
        if (sortable && m_items.size() > 1)
            Collections.sort(m_items, DOC_ORDER);
    }
}
