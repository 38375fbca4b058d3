/*
 * Returns the nilled property of the first token of its input by asking the node token for it; an
 * empty input, or a token that is not a node, gives null, an empty result.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Nilled extends FunctionIterator {

    public Nilled(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected Token execute() throws XQueryException {
        Token node = m_subIters[0].next();
        return (node == null || !Token.Kind.isNode(node.getKind())) ? null
                : ((NodeToken) node).getNilled();
    }
}
