package oracle.xml.xquery.runtime.node;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Passes its input on with every full node token replaced by the tokens of the node, at any
 * depth: full nodes inside a replaced node are replaced as well.
 */
public class DeflateRec extends FirstOrderIterator {

    /** Sources of the full nodes being replaced, innermost last. */
    private final List<TokenIterator> m_open = new ArrayList<TokenIterator>();

    public DeflateRec(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /**
     * it, with its full nodes replaced by their tokens at any depth.
     */
    public static TokenIterator wrap(TokenIterator it) {
        // Built without contexts; only the wrapped iterator is used.
        return new DeflateRec(null, null, new TokenIterator[] { it });
    }

    /**
     * Whether a full node found inside a replaced node is replaced too.
     */
    protected boolean recursive() {
        return true;
    }

    protected Token fetchNext() throws XQueryException {
        while (true) {
            int depth = m_open.size();
            // Tokens come from the innermost open source; at depth 0 they come from the input
            // itself.
            TokenIterator in = depth == 0 ? m_subIters[0] : m_open.get(depth - 1);
            Token t = in.next();
            if (t == null) {
                if (depth == 0) {
                    return null;
                }
                // A used-up source is closed and dropped, and reading goes on in the enclosing
                // one.
                in.close();
                m_open.remove(depth - 1);
                continue;
            }
            // The node's tokens are read before the rest of the enclosing stream, which keeps the
            // order of the tokens.
            if (t.getKind() == Token.Kind.FULL_NODE && (depth == 0 || recursive())) {
                TokenIterator source = ((FullNodeToken) t).getSource(false);
                source.open();
                m_open.add(source);
                continue;
            }
            return t;
        }
    }

    protected void deinit() throws XQueryException {
        // Closes, innermost first, the sources still open when iteration stops early.
        for (int i = m_open.size() - 1; i >= 0; i--) {
            m_open.get(i).close();
        }
        m_open.clear();
    }
}
