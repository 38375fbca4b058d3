package oracle.xml.xquery.runtime.nodeids;

import java.util.List;
import java.util.Set;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The identity of a node of a streamed document: the document (a thin data source, one per
 * document URI) and the node's position in document order, attributes counting after their
 * element. A parser moves one id along the document and hands out clones of it.
 */
public final class ThinNodeId implements Identifier {

    private final ThinDataSource m_ds;
    /**
     * Mutable because a parser moves one id along. Ids handed out must therefore be clones.
     */
    private int m_pos;

    private ThinNodeId(ThinDataSource ds, int pos) {
        m_ds = ds;
        m_pos = pos;
    }

    /**
     * The id before the first node of the document at uri.
     */
    public static ThinNodeId createRootId(DataSourceIdManager mgr, String uri) {
        // Each call makes a new ThinDataSource object; its id comes from the manager's lookup of
        // uri. Position -1 means one moveNext(1) reaches the first node.
        return new ThinNodeId(new ThinDataSource(mgr, mgr.get(uri)), -1);
    }

    /**
     * Moves the id count nodes on in document order.
     */
    public void moveNext(int count) {
        m_pos += count;
    }

    public ThinNodeId createClone() {
        // The clone shares the data source, so clones compare by position within the same source.
        return new ThinNodeId(m_ds, m_pos);
    }

    public DataSource getDataSource() {
        return m_ds;
    }

    public int getLocalValue() {
        return m_pos;
    }

    public int compareTo(Identifier id) {
        // Ids of different sources order by source; within one source they order by position.
        int result = DataSourceIdManager.compareDataSources(this, id);
        if (result != 0) {
            return result;
        }
        // Compared explicitly rather than by subtraction, which could overflow for positions far
        // apart.
        return m_pos < id.getLocalValue() ? -1 : (m_pos == id.getLocalValue() ? 0 : 1);
    }

    /**
     * Equal to any id of the same source and position: a document read elsewhere in the query
     * with thick ids (same URI, same source id and numbering) has the same nodes.
     */
    public boolean equals(Object o) {
        // Any Identifier is accepted, not only thin ones, so compareTo decides equality across id
        // kinds.
        if (!(o instanceof Identifier)) {
            return false;
        }
        Identifier id = (Identifier) o;
        return compareTo(id) == 0;
    }

    public int hashCode() {
        // For example, source 2 at position 5 hashes to 67. Source 1 at position 36 does too;
        // equals tells them apart.
        return m_ds.getId() * 31 + m_pos;
    }

    public String toString() {
        // For example "[thin 2:5]".
        return "[thin " + m_ds.getId() + ":" + m_pos + "]";
    }

    /**
     * The document of thin ids: it gives their identity and order, but keeps no nodes, so none
     * can be looked up or navigated to through it.
     */
    private static final class ThinDataSource implements InternalDataSource {
        private final DataSourceIdManager m_mgr;
        private final int m_id;

        ThinDataSource(DataSourceIdManager mgr, int id) {
            m_mgr = mgr;
            m_id = id;
        }

        public Kind getKind() {
            return Kind.THIN;
        }

        public DataSourceIdManager getDataSourceIdManager() {
            return m_mgr;
        }

        public int getId() {
            return m_id;
        }

        /**
         * Every lookup and navigation method throws this. A thin id can be compared and hashed,
         * but its node can never be fetched.
         */
        private IllegalStateException noNodes() {
            return new IllegalStateException("a thin data source keeps no nodes");
        }

        public NodeToken getNode(Identifier id) {
            throw noNodes();
        }

        public Identifier getFirstChild(Identifier id) {
            throw noNodes();
        }

        public Identifier getNextSibling(Identifier id) {
            throw noNodes();
        }

        public Identifier getPreviousSibling(Identifier id) {
            throw noNodes();
        }

        public Identifier getNextSibling(Identifier id, NodeTest test, Context ctx) {
            throw noNodes();
        }

        public Identifier getParent(Identifier id) {
            throw noNodes();
        }

        public List<Identifier> getAttributes(Identifier id) {
            throw noNodes();
        }

        public Set<Identifier> getNodesByXmlId(String id, boolean descendants, boolean roots,
                boolean ordered) {
            throw noNodes();
        }

        public Set<Identifier> getNodesByXmlIdRef(String idref, boolean descendants,
                boolean roots, boolean ordered) {
            throw noNodes();
        }

        public TokenIterator getIterator() {
            throw noNodes();
        }

        /**
         * It holds no nodes, so there is nothing to release.
         */
        public void close() throws XQueryException {
        }
    }
}
