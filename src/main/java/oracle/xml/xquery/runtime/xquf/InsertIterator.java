/*
 * Builds the pending update primitives of an insert expression on the first fetchNext. target
 * evaluates the target first, checks it, and records its kind in m_targetKind, which primitives
 * reads afterwards. readSource then splits the source into an attribute buffer and a content
 * buffer. A primitive is created only for each buffer that is not empty. The results sit in a
 * two-slot array, with the attribute insert first, and fetchNext hands them out while skipping
 * empty slots.
 */
package oracle.xml.xquery.runtime.xquf;

import oracle.xml.xquery.compiler.InsertExpression.TargetChoice;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * insert nodes source into/as first into/as last into/before/after target: delivers the pending
 * updates of the expression. The source becomes its content: nodes as they are (a document by
 * its children), adjacent atomic values as one text node of their values separated by spaces;
 * its attributes, which must come first (XUTY0004), are inserted into the target element (for
 * into; not into a document, XUTY0022) or its parent (for before and after; it must be an
 * element, XUDY0030) by an attribute insert. The target must be one
 * node (XUDY0027 when empty): for into an element or document (XUTY0005), for before and after
 * an element, text, comment or processing instruction (XUTY0006) with a parent (XUDY0029).
 */
public class InsertIterator extends GenericIterator {

    private final TokenIterator m_source;
    private final TargetChoice m_choice;
    private final TokenIterator m_target;

    /**
     * Null until the first fetchNext after open. Slot 0 holds the attribute insert and slot 1 the
     * content insert.
     */
    private Token[] m_result;
    /**
     * The begin kind of the target node, written by target and later read by primitives for
     * XUTY0022.
     */
    private short m_targetKind;
    /**
     * Index of the next slot to hand out; open resets it.
     */
    private int m_next;

    public InsertIterator(Context context, Context staticContext, TokenIterator source,
            TargetChoice choice, TokenIterator target) {
        super(context, staticContext);
        m_source = source;
        m_choice = choice;
        m_target = target;
    }

    public void open() throws XQueryException {
        super.open();
        m_result = null;
        m_next = 0;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_result == null) {
            // The primitives are computed once per open.
            m_result = primitives();
        }
        while (m_next < m_result.length) {
            Token t = m_result[m_next++];
            // An empty slot means that part of the source was empty; for example, a source of
            // attributes only gives just the attribute insert.
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static short beginKind(Token t) {
        // A full node token carries its begin kind separately; any other token is its own kind.
        return t.getKind() == Token.Kind.FULL_NODE ? ((FullNodeToken) t).getBeginKind() : t.getKind();
    }

    private Token[] primitives() throws XQueryException {
        // The three into variants count as into; before and after do not.
        boolean into = m_choice == TargetChoice.INTO || m_choice == TargetChoice.INTO_AS_FIRST
                || m_choice == TargetChoice.INTO_AS_LAST;
        // The target is checked before the source is read, so target errors are raised first.
        Identifier target = target(into);

        TokenBuffer attributes = new TokenBuffer();
        TokenBuffer content = new TokenBuffer();
        readSource(attributes, content);

        Token[] result = new Token[2];
        if (!attributes.isEmpty()) {
            Identifier element = target;
            if (!into) {
                // For before and after, the attributes go to the target's parent.
                element = target.getDataSource().getParent(target);
            }
            // A target can only be a document for into, so this rejects inserting attributes into
            // a document.
            if (m_targetKind == Token.Kind.BEGIN_DOCUMENT) {
                reportUserError(XQueryUpdateException.XUTY0022);
            }
            // For example, inserting attributes before a top-level element fails because its
            // parent is the document.
            if (!into && beginKind(element.getDataSource().getNode(element)) != Token.Kind.BEGIN_ELEMENT) {
                reportUserError(XQueryUpdateException.XUDY0030);
            }
            result[0] = m_tokenFactory.insertAttributes(element, attributes);
        }
        if (!content.isEmpty()) {
            switch (m_choice) {
            case INTO:
                result[1] = m_tokenFactory.insertInto(target, content);
                break;
            case INTO_AS_FIRST:
                result[1] = m_tokenFactory.insertIntoAsFirst(target, content);
                break;
            case INTO_AS_LAST:
                result[1] = m_tokenFactory.insertIntoAsLast(target, content);
                break;
            case BEFORE:
                result[1] = m_tokenFactory.insertBefore(target, content);
                break;
            // The default branch is the after case.
            default:
                result[1] = m_tokenFactory.insertAfter(target, content);
            }
        }
        return result;
    }

    private Identifier target(boolean into) throws XQueryException {
        // The target is opened and closed within this call.
        m_target.open();
        try {
            Token t = m_target.next();
            if (t == null) {
                reportUserError(XQueryUpdateException.XUDY0027);
            }
            short kind = beginKind(t);
            m_targetKind = kind;
            // The content of a nested target is skipped so that hasNext looks for a second node,
            // not for the first node's children.
            if (Token.Kind.isNested(t.getKind())) {
                m_target.skipToNextNode();
            }
            boolean fits = into
                    ? kind == Token.Kind.BEGIN_ELEMENT || kind == Token.Kind.BEGIN_DOCUMENT
                    : kind == Token.Kind.BEGIN_ELEMENT || kind == Token.Kind.TEXT
                            || kind == Token.Kind.COMMENT || kind == Token.Kind.PI;
            // A wrong kind and more than one node both give the same type error; for example,
            // inserting into two elements gives XUTY0005.
            if (!fits || m_target.hasNext()) {
                reportUserError(into ? XQueryUpdateException.XUTY0005 : XQueryUpdateException.XUTY0006);
            }
            Identifier id = ((NodeToken) t).getID();
            // For before and after, the target needs an ID, a store of THICK kind and a parent; if
            // any is missing, XUDY0029 is reported.
            if (!into && (id == null || id.getDataSource().getKind() != DataSource.Kind.THICK
                    || id.getDataSource().getParent(id) == null)) {
                reportUserError(XQueryUpdateException.XUDY0029);
            }
            return id;
        } finally {
            m_target.close();
        }
    }

    /**
     * Splits the source into its leading attributes and the content nodes.
     */
    private void readSource(TokenBuffer attributes, TokenBuffer content) throws XQueryException {
        TokenIterator source = DeflateRec.wrap(m_source);
        source.open();
        try {
            // Collects a run of adjacent top-level atomic values; for example, the source 1, "a",
            // 2 becomes one text node "1 a 2".
            StringBuilder atomics = null;
            int depth = 0;
            int documentDepth = 0;
            Token t;
            while ((t = source.next()) != null) {
                short kind = t.getKind();
                // Only values at depth 0 are gathered; atomic tokens inside a node belong to that
                // node.
                if (depth == 0 && Token.Kind.isSimple(kind)) {
                    if (atomics == null) {
                        atomics = new StringBuilder();
                    } else {
                        atomics.append(' ');
                    }
                    atomics.append(((AtomicToken) t).serialize());
                    continue;
                }
                // Any other token ends the run. The run is flushed as a text node first, so it
                // keeps its place before the node.
                if (atomics != null) {
                    content.add(m_tokenFactory.createText(atomics.toString()));
                    atomics = null;
                }
                // The begin token of a top-level document is dropped, and documentDepth records
                // its level. Its children are then handled like top-level items.
                if (depth == 0 && kind == Token.Kind.BEGIN_DOCUMENT) {
                    documentDepth = ++depth;
                    continue;
                }
                // The document's matching end is dropped, and depth returns to 0.
                if (Token.Kind.isEnd(kind) && depth == documentDepth && documentDepth > 0) {
                    documentDepth = 0;
                    depth--;
                    continue;
                }
                // This matches attributes at the top level or directly in a document. They may not
                // follow any content; for example, an element followed by an attribute raises
                // XUTY0004.
                if (depth == documentDepth && kind == Token.Kind.BEGIN_ATTRIBUTE) {
                    if (!content.isEmpty()) {
                        reportUserError(XQueryUpdateException.XUTY0004);
                    }
                    copyNode(t, source, attributes);
                    continue;
                }
                // Nested nodes are copied whole; single-token nodes such as text are added as they
                // are.
                if (Token.Kind.isNested(kind)) {
                    copyNode(t, source, content);
                } else {
                    content.add(t);
                }
            }
            // A run of atomic values at the end of the source is flushed here.
            if (atomics != null) {
                content.add(m_tokenFactory.createText(atomics.toString()));
            }
        } finally {
            source.close();
        }
    }

    /**
     * Copies one node from its begin token through its matching end. For example, an element with
     * one child moves depth from 1 to 2, back to 1, then to 0.
     */
    private static void copyNode(Token begin, TokenIterator in, TokenBuffer out) throws XQueryException {
        out.add(begin);
        int depth = 1;
        while (depth > 0) {
            Token t = in.next();
            if (Token.Kind.isNested(t)) {
                depth++;
            } else if (Token.Kind.isEnd(t)) {
                depth--;
            }
            out.add(t);
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        // The choice is shared, while the source and target iterators are cloned through the
        // context.
        InsertIterator clone = new InsertIterator(ctx.getContext(), m_staticContext,
                ctx.getCloneFor(m_source), m_choice, ctx.getCloneFor(m_target));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.attribute(getName(), "choice", m_choice.toString());
        g.edge(getName(), m_source.getName(), "source", "");
        ((Drawable) m_source).draw(g);
        g.edge(getName(), m_target.getName(), "target", "");
        ((Drawable) m_target).draw(g);
    }
}
