package oracle.xml.xquery.runtime.nodeids;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Gives the nodes of its input new thin ids in document order, the first node the id given:
 * each begin or leaf node token is copied with the next id. Full nodes in the input are replaced
 * by their tokens, so that every node is numbered.
 */
public class GenerateDeflatedNodeIds extends GenericIterator {

    private final TokenIterator m_input;
    private final TokenIterator m_deflated;
    private final ThinNodeId m_start;
    private ThinNodeId m_current;

    public GenerateDeflatedNodeIds(Context context, Context staticContext, TokenIterator input,
            ThinNodeId start) {
        super(context, staticContext);
        m_input = input;
        // The decorator reads from the same input. m_input is still kept so that clone can ask the
        // cloning context for the matching input.
        m_deflated = DeflateRec.wrap(input);
        m_start = start;
    }

    public void open() throws XQueryException {
        super.open();
        m_deflated.open();
        // Numbering restarts from a clone of m_start on every open, so m_start itself never moves.
        // The first node gets exactly the start id.
        m_current = m_start.createClone();
    }

    protected Token fetchNext() throws XQueryException {
        Token t = m_deflated.next();
        // End of input and tokens that are not nodes pass unchanged and use up no id.
        if (t == null || !Token.Kind.isNode(t)) {
            return t;
        }
        // A clone is needed because m_current moves on after this, and the token must keep the id
        // it was given.
        Token result = NodeTokens.withId(m_tokenFactory, t, m_current.createClone());
        m_current.moveNext(1);
        return result;
    }

    public void close() throws XQueryException {
        if (isOpen()) {
            m_deflated.close();
        }
        super.close();
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        GenerateDeflatedNodeIds clone = new GenerateDeflatedNodeIds(ctx.getContext(),
                m_staticContext, ctx.getCloneFor(m_input), m_start);
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }
}
