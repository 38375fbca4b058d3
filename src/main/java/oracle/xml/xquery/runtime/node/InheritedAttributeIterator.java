/*
 * Answers a lookup that starts at one node and climbs toward the root until some node settles the
 * question. fetchNext first lets the subclass read its parameters, then peeks the start node from
 * sub-iterator 1. It asks checkNode about that node and, while the answer is null, about each
 * parent taken from the node's DataSource. If every node answers null, the result comes from
 * attributeNotFound. At most one token is produced per init, and getAttributeValue is the helper
 * subclasses use inside checkNode to pull out an attribute's value.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base for functions that look for an attribute on a node or, failing that, on its nearest
 * ancestor. Subclasses supply the parameters, the per-node test and the result for no match.
 */
public abstract class InheritedAttributeIterator extends FirstOrderIterator {

    public InheritedAttributeIterator(Context rtctx, Context sctx,
            TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    /**
     * Called once per evaluation, before any node is checked, so the subclass can read its
     * arguments through getInputSource.
     */
    protected abstract void initParams() throws XQueryException;

    /**
     * A non-null return stops the upward walk and becomes the result, so a subclass that returns a
     * false boolean still ends the search at that node; null means keep climbing.
     */
    protected abstract Token checkNode(Token node) throws XQueryException;

    /**
     * The default gives null, an empty result, for the case where neither the node nor any
     * ancestor answered.
     */
    protected Token attributeNotFound() throws XQueryException {
        return null;
    }

    /**
     * Clearing the flag on each init lets the single result be produced again after a restart.
     */
    protected void init() throws XQueryException {
        super.init();
        m_done = false;
    }

    protected final Token fetchNext() throws XQueryException {
        if (m_done)
            return null;
        // The flag is set before any work, so a second call returns null even if this one throws
        // partway.
        m_done = true;
        initParams();
        // The start node is peeked rather than consumed, so it stays in sub-iterator 1.
        Token node = m_subIters[1].peekNext();
        if (!Token.Kind.isNode(node))
            reportUserError(XQueryTypeException.BAD_TYPE, node.getTypeQName()
                    .canonicalString());
        Identifier id = ((NodeToken) node).getID();
        // checkNode receives the node that the identifier's data source returns, not the peeked
        // token itself.
        Token result = checkNode(id.getDataSource().getNode(id));
        if (result == null) {
            // walk up the ancestors until one of them carries the attribute
            DataSource src = id.getDataSource();
            // The loop ends at the root, where getParent gives null, or as soon as a node returns
            // non-null. Example: for element c inside b inside a, with only a carrying the
            // attribute, checkNode runs on c, then b, then a.
            for (id = src.getParent(id); result == null && id != null; id = src
                    .getParent(id))
                result = checkNode(src.getNode(id));

        }
        if (result == null)
            result = attributeNotFound();
        return result;
    }

    /**
     * Returns null when the attribute iterator is empty. A FULL_NODE attribute is opened and its
     * second token is taken as the value. A BEGIN_ATTRIBUTE token means the value is the next
     * token of the same iterator. Any other kind throws IllegalArgumentException.
     */
    protected static final Token getAttributeValue(TokenIterator atts)
            throws XQueryException {
        Token result;
        Token att = atts.next();
        if (att == null)
            return null;
        switch (att.getKind()) {
            case Token.Kind.FULL_NODE:
                TokenIterator children = ((FullNodeToken) att).getSource(false);
                children.open();
                children.next();
                result = children.next();
                children.close();
                break;

            case Token.Kind.BEGIN_ATTRIBUTE:
                result = atts.next();
                break;

            default:
                throw new IllegalArgumentException();
        }
        return result;
    }

    /**
     * Sub-iterator 0 carries the function's parameters, while sub-iterator 1 holds the start node.
     */
    protected final TokenIterator getInputSource() {
        return m_subIters[0];
    }

    /**
     * True once fetchNext has produced its result for the current init.
     */
    private boolean m_done;
}
