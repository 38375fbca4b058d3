package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.constructor.AttributeConstructor;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * rename node target as name: one rename primitive for the target node. The (atomized) name is
 * an xs:QName, or a lexical QName resolved in the static namespaces (XQDY0074 if it is not one).
 */
public class RenameIterator extends GenericIterator {

    private final TokenIterator m_target;
    private final TokenIterator m_name;
    private boolean m_done;

    public RenameIterator(Context context, Context staticContext, TokenIterator target,
            TokenIterator name) {
        super(context, staticContext);
        m_target = target;
        m_name = name;
    }

    public void open() throws XQueryException {
        super.open();
        m_done = false;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_done) {
            return null;
        }
        m_done = true;
        Token t = readFirst(m_target);
        if (t == null) {
            throw XQueryUpdateException.XUDY0027.create(getSourceLocation());
        }
        if (!(t instanceof NodeToken)) {
            throw XQueryUpdateException.XUTY0012.create(getSourceLocation());
        }
        return m_tokenFactory.rename(((NodeToken) t).getID(), readName());
    }

    private QNameToken readName() throws XQueryException {
        Token n = readFirst(m_name);
        if (n instanceof QNameToken) {
            return (QNameToken) n;
        }
        if (!(n instanceof AtomicToken)) {
            throw XQueryDynamicException.NAME_NOT_QNAME.create(getSourceLocation());
        }
        return AttributeConstructor.getName(n, m_staticContext, m_tokenFactory, getSourceLocation(), '\u0002');
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        RenameIterator clone = new RenameIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_target), ctx.getCloneFor(m_name));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_target.getName(), "target", "");
        ((Drawable) m_target).draw(g);
        g.edge(getName(), m_name.getName(), "name", "");
        ((Drawable) m_name).draw(g);
    }
}
