/*
 * Base for binary node comparisons. execute takes one token from each of two sub-iterators and
 * returns null, an empty result, when either is empty. Otherwise it wraps the subclass's compare
 * result in a boolean token.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class NodeComparisonIterator extends FunctionIterator {

    public NodeComparisonIterator(Context rtctx, Context sctx,
            TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected final void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 2);
    }

    protected final Token execute() throws XQueryException {
        // Both operands are read before the empty check, so both sub-iterators advance even when
        // one of them is empty.
        NodeToken leftNode = (NodeToken) m_subIters[0].next();
        NodeToken rightNode = (NodeToken) m_subIters[1].next();

        if (leftNode == null || rightNode == null)
            return null;
        return m_tokenFactory.createBoolean(compare(leftNode, rightNode));
    }

    protected abstract boolean compare(NodeToken left, NodeToken right)
            throws XQueryException;
}
