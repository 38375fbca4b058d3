package oracle.xml.xquery.runtime.sequences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Sorts a sequence of nodes into document order, by their node identifiers; nodes of the same
 * identity stay, in their input order (removing them is left to the distinct-nodes operators).
 * A sequence holding an atomic value or a node without identifier is passed on unchanged.
 * The whole input is read before the first item is returned.
 */
public class SortDocOrder extends BufferedItemsIterator {

    /** Orders items, each a list of tokens, by the identifier of their first token. */
    private static final Comparator<List<Token>> DOC_ORDER = new Comparator<List<Token>>() {
        public int compare(List<Token> a, List<Token> b) {
            // Only used once arrange has checked that every first token is a node with an
            // identifier.
            return ((NodeToken) a.get(0)).getID().compareTo(((NodeToken) b.get(0)).getID());
        }
    };

    public SortDocOrder(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * Sorts the items when all are nodes with identifiers.
     */
    protected void arrange(List<List<Token>> items) {
        boolean sortable = true;
        for (List<Token> item : items) {
            Token first = item.get(0);
            if (!Token.Kind.isNode(first) || ((NodeToken) first).getID() == null)
                sortable = false;
        }
        if (sortable && items.size() > 1)
            Collections.sort(items, DOC_ORDER);
    }
}
