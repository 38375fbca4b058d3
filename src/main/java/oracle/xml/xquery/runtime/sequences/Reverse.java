package oracle.xml.xquery.runtime.sequences;

import java.util.Collections;
import java.util.List;

import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of fn:reverse: the items of the argument in reverse order. The whole input is
 * read before the first item is returned.
 */
public class Reverse extends BufferedItemsIterator {

    public Reverse(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected void arrange(List<List<Token>> items) {
        // Whole items are reversed, not tokens, so each item keeps its inner order.
        Collections.reverse(items);
    }
}
