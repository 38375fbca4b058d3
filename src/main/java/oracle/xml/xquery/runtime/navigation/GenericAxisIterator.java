package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An axis walked through the data source of the nodes: for each node of the input (the context
 * nodes, in order), the nodes reached from it by repeated getNextId steps, each passing the node
 * test, until a step gives null. returnSelf puts the context node itself first, returnOne stops
 * after one step. A context node that is not in a stored data source (no id, or a thin one) is
 * stored first, so its copy is walked.
 */
public abstract class GenericAxisIterator extends FirstOrderIterator implements NodeTestInterface {

    /** The data source of the current context node. */
    protected DataSource m_dataSource;

    private NodeTest m_nodeTest;
    /**
     * Reused for each context node to read or skip one whole item of the input.
     */
    private final ItemIterator m_item = new ItemIterator();

    /**
     * The node the next step goes from. Null means the walk is over and the next context node must
     * be read.
     */
    private Identifier m_current;
    private boolean m_selfPending;
    private Identifier m_self;
    /**
     * Number of getNextId calls for the current context node; returnOne ends the walk after the
     * first.
     */
    private int m_steps;

    protected GenericAxisIterator(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    public void setNodeTest(NodeTest nodeTest) {
        m_nodeTest = nodeTest;
    }

    /**
     * The node one step on from id along the axis, or null at the end of the axis.
     */
    protected abstract Identifier getNextId(Identifier id) throws XQueryException;

    protected boolean returnOne() {
        return false;
    }

    protected boolean returnSelf() {
        return false;
    }

    /**
     * Called with each context node before its walk starts.
     */
    protected void setContextNode(Identifier id) throws XQueryException {
    }

    /**
     * Where the walk from context node id starts; null when the axis is empty for it.
     */
    protected Identifier startNode(Identifier id) throws XQueryException {
        return id;
    }

    protected void init() throws XQueryException {
        m_current = null;
        m_selfPending = false;
        m_dataSource = null;
    }

    protected Token fetchNext() throws XQueryException {
        while (true) {
            // Checked before any step, so the context node (returnSelf) comes before the nodes of
            // its walk.
            if (m_selfPending) {
                m_selfPending = false;
                if (passes(m_self)) {
                    return m_dataSource.getNode(m_self);
                }
            }
            if (m_current == null) {
                // Only peeked here: contextId then reads the whole item itself, skipping it or
                // copying it.
                Token t = m_subIters[0].peekNext();
                if (t == null) {
                    return null;
                }
                if (!Token.Kind.isNode(t)) {
                    reportUserError(XQueryTypeException.AXIS_EXPR_CTX_ITEM_NOT_NODE);
                }
                Identifier id = contextId();
                // Taken from the stored id, so every later getNode and step uses the store the
                // copy lives in.
                m_dataSource = id.getDataSource();
                // Called before startNode, so subclasses can base their first step on the original
                // context node.
                setContextNode(id);
                m_steps = 0;
                // Null here yields nothing from the walk; only the context node itself, if
                // returnSelf.
                m_current = startNode(id);
                if (returnSelf()) {
                    m_self = id;
                    m_selfPending = true;
                }
                continue;
            }
            // After one step the walk ends even if that step's node failed the node test.
            if (returnOne() && m_steps > 0) {
                m_current = null;
                continue;
            }
            Identifier next = getNextId(m_current);
            m_steps++;
            // Kept even when the node fails the test, so the walk goes on from it; null ends the
            // walk.
            m_current = next;
            if (next != null && passes(next)) {
                return m_dataSource.getNode(next);
            }
        }
    }

    private boolean passes(Identifier id) throws XQueryException {
        return m_nodeTest == null
                || MatchIterator.doNodeTest(m_nodeTest, m_dataSource.getNode(id), m_staticContext);
    }

    /**
     * Reads the next item, a node, of the input and gives the id of the node in a stored data
     * source.
     */
    private Identifier contextId() throws XQueryException {
        NodeToken first = (NodeToken) m_subIters[0].peekNext();
        Identifier id = first.getID();
        // A node already in a thick data source is used as it is; skipItem moves the input past
        // all its tokens.
        if (id != null && id.getDataSource().getKind() == DataSource.Kind.THICK) {
            m_item.skipItem(m_subIters[0]);
            return id;
        }
        // Otherwise the whole item is copied and stored, and the id of the first node of the
        // stored sequence is used.
        TokenBuffer item = new TokenBuffer();
        m_item.bind(m_subIters[0]);
        m_item.open();
        item.addAll(m_item);
        m_item.close();
        TokenIterator stored = m_context.getStore().getStoredSequence(item.iterator());
        stored.open();
        try {
            return ((NodeToken) stored.next()).getID();
        } finally {
            stored.close();
        }
    }

    /**
     * True for an attribute or namespace node.
     */
    protected static boolean isAttributeOrNamespace(NodeToken node) {
        short kind = node.getKind();
        // A full node wraps a node; its begin kind decides the node kind.
        if (kind == Token.Kind.FULL_NODE) {
            kind = ((FullNodeToken) node).getBeginKind();
        }
        return kind == Token.Kind.BEGIN_ATTRIBUTE || kind == Token.Kind.NAMESPACE;
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        GenericAxisIterator clone = (GenericAxisIterator) super.clone(ctx);
        // The node test is set after construction, so the clone gets it here.
        clone.setNodeTest(m_nodeTest);
        return clone;
    }
}
