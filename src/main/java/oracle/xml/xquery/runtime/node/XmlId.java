package oracle.xml.xquery.runtime.node;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The nodes of the document of a node (argument 1) found by ID or IDREF values: each string of
 * argument 0 is split at whitespace into values, and the nodes found for any of them are
 * returned once each, in document order. The lookup goes through the ID index of the data source
 * of the node, so the node needs a stored id; the root of its tree must be a document node.
 */
public abstract class XmlId extends FirstOrderIterator {

    /** fn:id: the elements with an ID attribute of one of the values, or typed ID themselves. */
    public static final class Id extends XmlId {
        public Id(Context context, Context staticContext, TokenIterator[] subIters) {
            super(context, staticContext, subIters);
        }

        protected Set<Identifier> lookup(DataSource ds, String value) throws XQueryException {
            return ds.getNodesByXmlId(value, false, true, true);
        }
    }

    /**
     * fn:element-with-id: as fn:id, but for an element typed ID its parent.
     */
    public static final class ElementWithId extends XmlId {
        public ElementWithId(Context context, Context staticContext, TokenIterator[] subIters) {
            super(context, staticContext, subIters);
        }

        protected Set<Identifier> lookup(DataSource ds, String value) throws XQueryException {
            return ds.getNodesByXmlId(value, true, true, true);
        }
    }

    /** fn:idref: the attributes and elements typed IDREF(S) holding one of the values. */
    public static final class IdRef extends XmlId {
        public IdRef(Context context, Context staticContext, TokenIterator[] subIters) {
            super(context, staticContext, subIters);
        }

        protected Set<Identifier> lookup(DataSource ds, String value) throws XQueryException {
            return ds.getNodesByXmlIdRef(value, false, false, true);
        }
    }

    private DataSource m_dataSource;
    private Iterator<Identifier> m_result;

    protected XmlId(Context context, Context staticContext, TokenIterator[] subIters) {
        super(context, staticContext, subIters);
    }

    /** The nodes holding the value, or null for none. */
    protected abstract Set<Identifier> lookup(DataSource ds, String value) throws XQueryException;

    protected void init() throws XQueryException {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 2);
        m_result = null;
    }

    protected void deinit() throws XQueryException {
        m_result = null;
        m_dataSource = null;
    }

    protected Token fetchNext() throws XQueryException {
        // All results are found on the first call; later calls only take from the iterator.
        if (m_result == null) {
            // A TreeSet keeps a node found for several values only once and orders nodes by the
            // Identifier ordering, on which the document order of the result rests.
            Set<Identifier> found = new TreeSet<Identifier>();
            Token node = m_subIters[1].next();
            // Argument 1 must be a node with a stored id, since the lookup needs its data source.
            if (node == null || !Token.Kind.isNode(node) || ((NodeToken) node).getID() == null)
                reportUserError(XQueryTypeException.BAD_TYPE,
                                node == null ? "()" : node.getTypeQName().canonicalString());
            m_dataSource = ((NodeToken) node).getID().getDataSource();
            Identifier root = ((NodeToken) node).getID();
            // Climbs to the root of the node's tree; the root must be a document node.
            while (m_dataSource.getParent(root) != null)
                root = m_dataSource.getParent(root);
            if (Token.Kind.getEffectiveKind(m_dataSource.getNode(root)) != Token.Kind.BEGIN_DOCUMENT)
                reportUserError(XQueryDynamicException.NO_CTX_DOC);
            Token t;
            while ((t = m_subIters[0].next()) != null) {
                // For example, " a b\tc " is trimmed to "a b\tc" and split into a, b and c.
                for (String value : ((StringToken) t).getStringValue().trim().split("\\s+")) {
                    // An empty or all-whitespace string trims to "" and splits into one empty
                    // value, which is skipped.
                    if (value.length() == 0)
                        continue;
                    Set<Identifier> nodes = lookup(m_dataSource, value);
                    // lookup gives null when no node holds the value.
                    if (nodes != null)
                        found.addAll(nodes);
                }
            }
            m_result = found.iterator();
        }
        return m_result.hasNext() ? m_dataSource.getNode(m_result.next()) : null;
    }
}
