/*
 * Turns a replace expression into one update primitive. Each open allows a single fetchNext that
 * reads the target, rejects empty or non-node targets, and then takes one of two paths. The value
 * form collects the with items into one string through readValue. The node form copies the with
 * tokens into a TokenBuffer and turns top-level atomic runs into text nodes. The with iterator is
 * opened and closed inside fetchNext, so it is evaluated once per open.
 */
package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.constructor.CommentConstructor;
import oracle.xml.xquery.runtime.constructor.PIConstructor;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * replace [value of] node target with with: one primitive for the target node. A node
 * replacement carries the replacing nodes; a value replacement the string values of the with
 * items joined by spaces, as the new content of an element or the new value of another node
 * (checked as the comment and processing instruction constructors check theirs).
 */
public class ReplaceIterator extends GenericIterator {

    private final TokenIterator m_target;
    private final TokenIterator m_with;
    /**
     * Chooses between the value form and the node form; it is fixed at construction and copied by
     * clone.
     */
    private final boolean m_valueOf;
    private boolean m_done;

    public ReplaceIterator(Context context, Context staticContext, TokenIterator target,
            TokenIterator with, boolean valueOf) {
        super(context, staticContext);
        m_target = target;
        m_with = with;
        m_valueOf = valueOf;
    }

    public void open() throws XQueryException {
        super.open();
        m_done = false;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_done) {
            return null;
        }
        // Set before any check, so a call after a thrown error or after the primitive returns null
        // and does not read the arguments again.
        m_done = true;
        Token t = readFirst(m_target);
        // An empty target gives XUDY0027.
        if (t == null) {
            throw XQueryUpdateException.XUDY0027.create(getSourceLocation());
        }
        if (!(t instanceof NodeToken)) {
            throw XQueryUpdateException.XUTY0008.create(getSourceLocation());
        }
        NodeToken target = (NodeToken) t;
        if (m_valueOf) {
            // A document node has no value to replace, so it is rejected here even in the value
            // form.
            if (Token.Kind.getEffectiveKind(t) == Token.Kind.BEGIN_DOCUMENT) {
                throw XQueryUpdateException.XUTY0008.create(getSourceLocation());
            }
            // The value is read before the kind checks, so the comment and processing instruction
            // checks see the final string, e.g. "a" and 1 give "a 1".
            String value = readValue();
            if (Token.Kind.getEffectiveKind(t) == Token.Kind.COMMENT && CommentConstructor.isInvalidCommentValue(value)) {
                throw XQueryDynamicException.BAD_COMP_COMMENT_CTOR.create(getSourceLocation());
            }
            if (Token.Kind.getEffectiveKind(t) == Token.Kind.PI) {
                PIConstructor.checkContent(value, getSourceLocation());
            }
            // MergeUpdatesIterator checks element content replacements and value replacements
            // against one shared target set, so either kind twice on one node raises XUDY0017.
            return (Token.Kind.getEffectiveKind(t) == Token.Kind.BEGIN_ELEMENT)
                    ? m_tokenFactory.replaceElementContent(target.getID(), value)
                    : m_tokenFactory.replaceValue(target.getID(), value);
        }
        // The target of a node replacement is no document (XUTY0008) and has a parent (XUDY0009);
        // an attribute is replaced by attributes only (XUTY0011), another node by no attribute
        // (XUTY0010).
        short kind = Token.Kind.getEffectiveKind(t);
        if (kind == Token.Kind.BEGIN_DOCUMENT) {
            throw XQueryUpdateException.XUTY0008.create(getSourceLocation());
        }
        // The null id is tested first so getDataSource is never called on null; a parentless node
        // also fails.
        if (target.getID() == null || target.getID().getDataSource().getParent(target.getID()) == null) {
            throw XQueryUpdateException.XUDY0009.create(getSourceLocation());
        }
        boolean attribute = kind == Token.Kind.BEGIN_ATTRIBUTE;
        // The replacement is content as for an element constructor: adjacent atomic values
        // become one text node of their values separated by spaces.
        TokenBuffer nodes = new TokenBuffer();
        m_with.open();
        try {
            StringBuilder atomics = null;
            // Counts open begin tokens so that only top-level items are type-checked and merged;
            // tokens inside a node's subtree pass through unchanged.
            int depth = 0;
            Token w;
            while ((w = m_with.next()) != null) {
                // At top level an item must be an attribute exactly when the target is one, so an
                // atomic value replacing an attribute raises XUTY0011 and an attribute replacing
                // an element raises XUTY0010.
                if (depth == 0 && attribute != (Token.Kind.getEffectiveKind(w) == Token.Kind.BEGIN_ATTRIBUTE)) {
                    throw (attribute ? XQueryUpdateException.XUTY0011 : XQueryUpdateException.XUTY0010)
                            .create(getSourceLocation());
                }
                if (depth == 0 && Token.Kind.isSimple(w)) {
                    // A space goes only between consecutive atomics, e.g. 1, 2 followed by an
                    // element yields the text "1 2" and then the element.
                    atomics = atomics == null ? new StringBuilder() : atomics.append(' ');
                    atomics.append(((AtomicToken) w).serialize());
                    continue;
                }
                // A node ends the atomic run, and its text is emitted first so the items keep
                // their order.
                if (atomics != null) {
                    nodes.add(m_tokenFactory.createText(atomics.toString()));
                    atomics = null;
                }
                // A begin token raises the depth after its own top-level check; its end token
                // lowers it back to 0.
                depth += Token.Kind.isBegin(w) ? 1 : Token.Kind.isEnd(w) ? -1 : 0;
                nodes.add(w);
            }
            // Flushes a run that ends the sequence.
            if (atomics != null) {
                nodes.add(m_tokenFactory.createText(atomics.toString()));
            }
        } finally {
            m_with.close();
        }
        return m_tokenFactory.replaceNode(target.getID(), nodes);
    }

    /**
     * Joins the with items with single spaces, each cast to an atomic token; an empty with
     * sequence gives the empty string.
     */
    private String readValue() throws XQueryException {
        StringBuilder sb = new StringBuilder();
        m_with.open();
        try {
            Token v;
            boolean first = true;
            while ((v = m_with.next()) != null) {
                if (!first) {
                    sb.append(' ');
                }
                first = false;
                sb.append(((AtomicToken) v).serialize());
            }
        } finally {
            m_with.close();
        }
        return sb.toString();
    }

    /**
     * Clones both children through the cloning context and keeps m_valueOf; m_done starts false
     * and is reset by open anyway.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        ReplaceIterator clone = new ReplaceIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_target), ctx.getCloneFor(m_with), m_valueOf);
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_target.getName(), "target", "");
        ((Drawable) m_target).draw(g);
        g.edge(getName(), m_with.getName(), "with", "");
        ((Drawable) m_with).draw(g);
    }
}
