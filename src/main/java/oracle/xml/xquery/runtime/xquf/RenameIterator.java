package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.constructor.AttributeConstructor;
import oracle.xml.xquery.runtime.constructor.PIConstructor;
import oracle.xml.xquery.runtime.constructor.SuperElementConstructor;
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
 * rename node target as name: one rename primitive for the target node, an element, attribute or
 * processing instruction (XUTY0012 otherwise). The (atomized) name is taken by the rules of the
 * constructor of the target's kind; a processing instruction takes no name in a namespace (XUDY0025).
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
        short kind = Token.Kind.getEffectiveKind(t);
        if (!(t instanceof NodeToken) || (kind != Token.Kind.BEGIN_ELEMENT
                && kind != Token.Kind.BEGIN_ATTRIBUTE && kind != Token.Kind.PI)) {
            throw XQueryUpdateException.XUTY0012.create(getSourceLocation());
        }
        return m_tokenFactory.rename(((NodeToken) t).getID(), readName(kind));
    }

    /** The new name, resolved and checked as the constructor of a node of the target's kind does. */
    private QNameToken readName(short kind) throws XQueryException {
        Token n = readFirst(m_name);
        if (kind == Token.Kind.PI) {
            if (n instanceof QNameToken && ((QNameToken) n).getURI() != null
                    && ((QNameToken) n).getURI().length() > 0) {
                throw XQueryUpdateException.XUDY0025.create(getSourceLocation(),
                        ((QNameToken) n).canonicalString());
            }
            return PIConstructor.readTarget(n, m_tokenFactory, getSourceLocation());
        }
        if (!(n instanceof AtomicToken)) {
            throw XQueryDynamicException.NAME_NOT_QNAME.create(getSourceLocation());
        }
        boolean element = kind == Token.Kind.BEGIN_ELEMENT;
        QNameToken name = AttributeConstructor.getName(n, m_staticContext, m_tokenFactory,
                getSourceLocation(), element ? '\0' : '\u0002');
        if (element) {
            SuperElementConstructor.validateElementName(name, getSourceLocation());
        } else {
            AttributeConstructor.validateAttributeName(name);
        }
        return name;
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
