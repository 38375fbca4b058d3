/*
 * Names the kind of the node given as its single argument, returning Token.Kind.getName of the
 * token's kind as a string token.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class NodeKind extends FunctionIterator {

    public NodeKind(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
    }

    protected Token execute() throws XQueryException {
        Token node = m_subIters[0].next();
        // These checks for an empty or non-node input run only when XQRL.DEBUG_RUNTIME is set; the
        // arity check in init has the same condition.
        if (XQRL.DEBUG_RUNTIME)
            if (node == null)
                throw new IllegalArgumentException();
            else if (!Token.Kind.isNode(node))
                throw new IllegalArgumentException(node.toString());
        return m_tokenFactory.createString(Token.Kind.getName(node.getKind()));
    }
}
