/*
 * True when the first node's identifier compares greater than the second's under
 * Identifier.compareTo; reading the operands and handling empty input are done by
 * NodeComparisonIterator.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements the <code>&gt;&gt;</code> operator.
 */
public final class NodeAfter extends NodeComparisonIterator {

    public NodeAfter(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected final boolean compare(NodeToken t1, NodeToken t2)
            throws XQueryException {
        return t1.getID().compareTo(t2.getID()) > 0;
    }
}
