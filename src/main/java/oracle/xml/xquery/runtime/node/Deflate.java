package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Passes its input on with each full node token of the input replaced by the tokens of the
 * node; full nodes within those tokens are passed on as they are.
 */
public class Deflate extends DeflateRec {

    public Deflate(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    protected boolean recursive() {
        // With false, only the input's own full nodes are replaced; fetchNext replaces deeper ones
        // only at depth 0 or when recursive.
        return false;
    }
}
