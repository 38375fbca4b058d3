package oracle.xml.xquery.storeimpl.adv;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.nodeids.InternalDataSource;
import oracle.xml.xquery.runtime.nodeids.NodeTokens;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The in-memory node store: trees of nodes built from token streams, each node with an identity
 * whose order is document order (trees in the order they were added). Elements, documents and
 * attributes are handed out as full node tokens, other nodes as their single token, all carrying
 * their node's identity.
 */
public class AdvSource extends AbstractDataSource implements InternalDataSource {

    /** Kind of the nodes standing for typed values in element content. */
    static final short ATOMIC = 0;

    /** A node of the store. */
    static final class Node {
        final short m_kind;
        /** The begin token (element, document, attribute) or the token of a leaf, without id. */
        Token m_token;
        Node m_parent;
        final List<Node> m_children = new ArrayList<Node>(0);
        final List<Node> m_attributes = new ArrayList<Node>(0);
        final List<Node> m_namespaces = new ArrayList<Node>(0);
        /** The values of an attribute. */
        final List<Token> m_values = new ArrayList<Token>(1);
        /**
         * Position in document order across all trees of the store, set by number(); renumbering
         * after edits changes it.
         */
        int m_order;
        /**
         * Made once and kept when the store is renumbered, so identifiers handed out earlier still
         * reach this node.
         */
        AdvId m_id;
        /**
         * The one live token of an element, document or attribute node, made on first request.
         */
        FullNodeToken m_cached;

        Node(short kind, Token token) {
            m_kind = kind;
            m_token = token;
        }
    }

    /** The identity of a node of an AdvSource. */
    static final class AdvId implements Identifier {
        final AdvSource m_source;
        final Node m_node;

        AdvId(AdvSource source, Node node) {
            m_source = source;
            m_node = node;
        }

        public DataSource getDataSource() {
            return m_source;
        }

        public int getLocalValue() {
            return m_node.m_order;
        }

        /**
         * Ids order by source first, then by position in document order.
         */
        public int compareTo(Identifier other) {
            int result = DataSourceIdManager.compareDataSources(this, other);
            if (result != 0) {
                return result;
            }
            int o = other.getLocalValue();
            return m_node.m_order < o ? -1 : (m_node.m_order == o ? 0 : 1);
        }

        /** Equal to any id of the same source and position, as ThinNodeId. */
        public boolean equals(Object o) {
            return o instanceof Identifier && compareTo((Identifier) o) == 0;
        }

        /**
         * Built from the same source id and order that decide equality, so equal ids of this class
         * hash alike; for example, source 3 and order 5 give 98. Both change on renumbering, so
         * ids kept in hashed collections go stale after edits.
         */
        public int hashCode() {
            return m_source.getId() * 31 + m_node.m_order;
        }

        public String toString() {
            return "[adv " + m_source.getId() + ":" + m_node.m_order + "]";
        }
    }

    /**
     * Builds nodes of this store from the tokens given to add, in order; a complete top-level
     * node becomes a new tree of the store (or, for detached building, is kept aside).
     */
    public class AdvTokenHandler {
        private final List<Node> m_stack = new ArrayList<Node>();
        private final List<Node> m_built = new ArrayList<Node>();
        private final boolean m_attach;

        AdvTokenHandler(boolean attach) {
            m_attach = attach;
        }

        /**
         * A full node token is taken apart and its tokens are added one by one, so its nodes are
         * copied into this store as new nodes. Its source is closed even when adding fails.
         */
        public void add(Token t) throws XQueryException {
            short kind = t.getKind();
            if (kind == Token.Kind.FULL_NODE) {
                TokenIterator source = DeflateRec.wrap(((FullNodeToken) t).getSource(false));
                source.open();
                try {
                    Token s;
                    while ((s = source.next()) != null) {
                        add(s);
                    }
                } finally {
                    source.close();
                }
                return;
            }
            // Null when no node is open, that is, the token starts a top-level node.
            Node top = m_stack.isEmpty() ? null : m_stack.get(m_stack.size() - 1);
            // An end token needs an open node. Closing the last open node completes a top-level
            // tree.
            if (Token.Kind.isEnd(kind)) {
                m_stack.remove(m_stack.size() - 1);
                if (m_stack.isEmpty()) {
                    done(top);
                }
                return;
            }
            // Typed values outside any node are refused. In an attribute they become its values;
            // in an element or document they become atomic child nodes.
            if (Token.Kind.isSimple(kind)) {
                if (top == null) {
                    throw new IllegalArgumentException("not a node: " + t);
                }
                if (top.m_kind == Token.Kind.BEGIN_ATTRIBUTE) {
                    top.m_values.add(t.materialize());
                } else {
                    attach(top, new Node(ATOMIC, t.materialize()));
                }
                return;
            }
            Node n = new Node(kind, t.materialize());
            attach(top, n);
            if (Token.Kind.isNested(kind)) {
                m_stack.add(n);
            } else if (top == null) {
                done(n);
            }
        }

        /**
         * Attributes and namespaces are kept out of the children, so the sibling and child
         * navigation never meets them.
         */
        private void attach(Node parent, Node n) {
            n.m_parent = parent;
            if (parent == null) {
                return;
            }
            if (n.m_kind == Token.Kind.BEGIN_ATTRIBUTE) {
                parent.m_attributes.add(n);
            } else if (n.m_kind == Token.Kind.NAMESPACE) {
                parent.m_namespaces.add(n);
            } else {
                parent.m_children.add(n);
            }
        }

        /**
         * Numbering waits until the whole tree is built, so all of its nodes get ids. Trees built
         * detached keep null ids.
         */
        private void done(Node root) {
            if (m_attach) {
                m_roots.add(root);
                number(root);
            }
            m_built.add(root);
        }

        /**
         * The top-level nodes built so far.
         */
        List<Node> built() {
            return m_built;
        }

        /**
         * The token of the last top-level node built.
         */
        public NodeToken getLastNode() throws XQueryException {
            return nodeToken(m_built.get(m_built.size() - 1));
        }
    }

    protected final List<Node> m_roots = new ArrayList<Node>();
    protected final TokenFactory m_tf = BasicTokenFactory.INSTANCE;
    /**
     * New trees are numbered after all existing ones, so the order of adding is document order.
     */
    private int m_nextOrder;
    /** Changes with every edit; cached full node tokens of older versions are stale. */
    protected int m_version;

    public AdvSource(DataSourceIdManager mgr, int id) {
        super(mgr, id);
    }

    public AdvSource(DataSourceIdManager mgr) {
        this(mgr, mgr.create());
    }

    /**
     * A handler adding the nodes it builds to this store.
     */
    public AdvTokenHandler getHandler() {
        return new AdvTokenHandler(true);
    }

    /**
     * Stores the node the (unopened) item iterator reads as a new tree and gives its token.
     */
    public NodeToken addNode(TokenIterator iter) throws XQueryException {
        AdvTokenHandler handler = getHandler();
        iter.open();
        try {
            Token t;
            while ((t = iter.next()) != null) {
                handler.add(t);
            }
        } finally {
            iter.close();
        }
        return handler.getLastNode();
    }

    /**
     * Gives ids in document order to the nodes of a new tree.
     */
    void number(Node n) {
        n.m_order = m_nextOrder++;
        if (n.m_id == null) {
            n.m_id = new AdvId(this, n);
        }
        for (Node ns : n.m_namespaces) {
            number(ns);
        }
        for (Node a : n.m_attributes) {
            number(a);
        }
        for (Node c : n.m_children) {
            number(c);
        }
    }

    /**
     * Numbers all nodes anew, after edits.
     */
    protected void renumber() {
        m_nextOrder = 0;
        for (Node root : m_roots) {
            number(root);
        }
    }

    /**
     * Ids of other stores are refused, even when they are equal by position.
     */
    protected Node node(Identifier id) {
        if (!(id instanceof AdvId) || ((AdvId) id).m_source != this) {
            throw new IllegalArgumentException("not a node of this store: " + id);
        }
        return ((AdvId) id).m_node;
    }

    /**
     * The tokens of n and its subtree, each node's token with its id.
     */
    void emit(Node n, TokenBuffer out) {
        switch (n.m_kind) {
        case ATOMIC:
            out.add(n.m_token);
            return;
        case Token.Kind.BEGIN_ATTRIBUTE:
            out.add(NodeTokens.withId(m_tf, n.m_token, n.m_id));
            for (Token v : n.m_values) {
                out.add(v);
            }
            out.add(m_tf.createEndAttribute());
            return;
        case Token.Kind.BEGIN_ELEMENT:
        case Token.Kind.BEGIN_DOCUMENT:
            out.add(NodeTokens.withId(m_tf, n.m_token, n.m_id));
            for (Node ns : n.m_namespaces) {
                emit(ns, out);
            }
            for (Node a : n.m_attributes) {
                emit(a, out);
            }
            for (Node c : n.m_children) {
                emit(c, out);
            }
            out.add(n.m_kind == Token.Kind.BEGIN_ELEMENT ? (Token) m_tf.createEndElement()
                    : m_tf.createEndDocument());
            return;
        default:
            out.add(NodeTokens.withId(m_tf, n.m_token, n.m_id));
        }
    }

    /**
     * A leaf gets a new token on each call. Nested nodes share one cached live token.
     */
    NodeToken nodeToken(Node n) throws XQueryException {
        if (!Token.Kind.isNested(n.m_kind)) {
            return (NodeToken) NodeTokens.withId(m_tf, n.m_token, n.m_id);
        }
        if (n.m_cached == null) {
            n.m_cached = new LiveNodeToken(n);
        }
        return n.m_cached;
    }

    /**
     * The full node token of an element, document or attribute: its tokens are read from the
     * tree when asked, so whoever holds it sees the later edits of the node.
     */
    final class LiveNodeToken implements FullNodeToken {
        private final Node m_node;
        private TokenBuffer m_tokens;
        private int m_tokensVersion;

        LiveNodeToken(Node node) {
            m_node = node;
        }

        /**
         * The buffer is rebuilt when the store's version differs, so an edit that does not change
         * m_version stays unseen by this token.
         */
        private TokenBuffer tokens() {
            if (m_tokens == null || m_tokensVersion != m_version) {
                m_tokens = new TokenBuffer();
                emit(m_node, m_tokens);
                m_tokensVersion = m_version;
            }
            return m_tokens;
        }

        /**
         * Each call gives a new iterator over the same buffer.
         */
        public TokenIterator getSource(boolean deflate) {
            TokenIterator source = tokens().iterator();
            return deflate ? DeflateRec.wrap(source) : source;
        }

        public int getSize() {
            return tokens().size();
        }

        public short getKind() {
            return Token.Kind.FULL_NODE;
        }

        public short getBeginKind() {
            return m_node.m_kind;
        }

        public Identifier getID() {
            return m_node.m_id;
        }

        public Identifier getBeginID() {
            return m_node.m_id;
        }

        public QualifiedName getQName() {
            switch (m_node.m_kind) {
            case Token.Kind.BEGIN_ELEMENT:
                return ((BeginElementToken) m_node.m_token).getQName();
            case Token.Kind.BEGIN_ATTRIBUTE:
                return ((BeginAttributeToken) m_node.m_token).getQName();
            default:
                return null;
            }
        }

        public BooleanToken getNilled() {
            return ((NodeToken) m_node.m_token).getNilled();
        }

        public NamespaceBindings getAuxNamespaces() {
            return ((NodeToken) m_node.m_token).getAuxNamespaces();
        }

        public XQueryTypeProfile getTypeProfile() {
            return m_node.m_token.getTypeProfile();
        }

        public QualifiedName getTypeQName() {
            return m_node.m_token.getTypeQName();
        }

        public Token materialize() {
            return this;
        }

        /**
         * Equal to any full node token whose id equals this node's id, whatever its class.
         */
        public boolean equals(Object other) {
            return other instanceof FullNodeToken && m_node.m_id.equals(((FullNodeToken) other).getID());
        }

        public int hashCode() {
            return m_node.m_id.hashCode() + 1;
        }

        public String toString() {
            return "[FULL NODE " + m_node.m_token + ", " + m_node.m_id + "]";
        }
    }

    public NodeToken getNode(Identifier id) throws XQueryException {
        return nodeToken(node(id));
    }

    private static Identifier idOf(Node n) {
        return n == null ? null : n.m_id;
    }

    /**
     * The child at index i or after it (before it when step is -1) that is a node.
     */
    private static Node childNode(List<Node> children, int i, int step) {
        for (; i >= 0 && i < children.size(); i += step) {
            Node c = children.get(i);
            if (c.m_kind != ATOMIC) {
                return c;
            }
        }
        return null;
    }

    public Identifier getFirstChild(Identifier id) {
        // Atomic children are skipped, so an element holding only typed values has no first child.
        return idOf(childNode(node(id).m_children, 0, 1));
    }

    public Identifier getNextSibling(Identifier id) {
        Node n = node(id);
        // Attributes and namespaces have a parent but are not among its children, so they have no
        // siblings.
        if (n.m_parent == null || !n.m_parent.m_children.contains(n)) {
            return null;
        }
        List<Node> siblings = n.m_parent.m_children;
        return idOf(childNode(siblings, siblings.indexOf(n) + 1, 1));
    }

    public Identifier getPreviousSibling(Identifier id) {
        Node n = node(id);
        if (n.m_parent == null || !n.m_parent.m_children.contains(n)) {
            return null;
        }
        List<Node> siblings = n.m_parent.m_children;
        return idOf(childNode(siblings, siblings.indexOf(n) - 1, -1));
    }

    public Identifier getParent(Identifier id) {
        return idOf(node(id).m_parent);
    }

    /**
     * A new list on each call. Its entries are null for nodes built detached.
     */
    public List<Identifier> getAttributes(Identifier id) {
        List<Node> attributes = node(id).m_attributes;
        List<Identifier> result = new ArrayList<Identifier>(attributes.size());
        for (Node a : attributes) {
            result.add(a.m_id);
        }
        return result;
    }

    /**
     * The tokens of all trees of the store, in order.
     */
    public TokenIterator getIterator() {
        TokenBuffer buffer = new TokenBuffer();
        for (Node root : m_roots) {
            emit(root, buffer);
        }
        return buffer.iterator();
    }

    public void close() throws XQueryException {
        super.close();
        m_roots.clear();
    }
}
