/*
 * Implements a node-identity test that is true when the two operand nodes have unequal
 * identifiers; reading the operands and handling empty input are done by NodeComparisonIterator.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class IsNotSameNode extends NodeComparisonIterator {

    public IsNotSameNode(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected boolean compare(NodeToken left, NodeToken right)
            throws XQueryException {
        return !left.getID().equals(right.getID());
    }
}
