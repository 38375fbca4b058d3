/*
 * Turns each item of the target sequence into a delete primitive, one per node, as fetchNext is
 * called. Non-node items raise XUTY0007.
 */
package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * delete nodes target: one delete primitive per target node.
 */
public class DeleteIterator extends GenericIterator {

    /**
     * Nodes here may arrive as a begin token followed by their content and end token.
     */
    private final TokenIterator m_target;

    public DeleteIterator(Context context, Context staticContext, TokenIterator target) {
        super(context, staticContext);
        m_target = target;
    }

    public void open() throws XQueryException {
        super.open();
        m_target.open();
    }

    protected Token fetchNext() throws XQueryException {
        Token t = m_target.next();
        if (t == null) {
            return null;
        }
        // An atomic value among the targets is a type error.
        if (!(t instanceof NodeToken)) {
            throw XQueryUpdateException.XUTY0007.create(getSourceLocation());
        }
        // The rest of a nested node is skipped, so the next call starts at the following target
        // node.
        if (Token.Kind.isNested(t.getKind())) {
            defaultSkipToNextNode(m_target);
        }
        // The primitive names the node by its ID, not by its tokens.
        return m_tokenFactory.delete(((NodeToken) t).getID());
    }

    public void close() throws XQueryException {
        try {
            m_target.close();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        DeleteIterator clone = new DeleteIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_target));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_target.getName(), "target", "");
        ((Drawable) m_target).draw(g);
    }
}
