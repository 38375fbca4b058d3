package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A node token that is its own identifier: it names one DOM node (or, for text, a run of adjacent
 * DOM text nodes) of a DomDataSource. Two identifiers are equal when they name the same first DOM
 * node of the same source; order is the DOM document order, and detached trees follow the order
 * of the source's roots.
 */
public abstract class DomNodeIdentifier implements Identifier, NodeToken
{
    /**
     * The one token factory every DOM token in this package uses to build names, values and end
     * tokens.
     */
    static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    static final String XMLNS_URI = "http://www.w3.org/2000/xmlns/";

    final DomDataSource dataSource;

    protected DomNodeIdentifier(DomDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    /**
     * The token that stands for the whole node, as DataSource.getNode returns it.
     */
    protected abstract NodeToken asFullNodeToken();

    public abstract Node getFirstNode();

    /**
     * The last DOM node this identifier covers; the first one unless the token spans several.
     */
    public Node getLastNode()
    {
        return getFirstNode();
    }

    public Identifier getID()
    {
        return this;
    }

    public Token materialize()
    {
        return this;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    /**
     * The identity hash of the first DOM node: unique among live nodes, but not ordered.
     */
    public int getLocalValue()
    {
        return System.identityHashCode(getFirstNode());
    }

    public int compareTo(Identifier id)
    {
        // A zero result is taken to mean id belongs to this same source, which is what makes the
        // cast to DomNodeIdentifier below hold.
        int result = DataSourceIdManager.compareDataSources(this, id);
        if (result != 0) {
            return result;
        }
        Node a = getFirstNode();
        Node b = ((DomNodeIdentifier) id).getFirstNode();
        if (a == b) {
            return 0;
        }
        // The flags describe b as seen from a, so PRECEDING means b comes before a and a sorts
        // after it.
        short pos = a.compareDocumentPosition(b);
        if ((pos & Node.DOCUMENT_POSITION_DISCONNECTED) != 0) {
            // Nodes in different detached trees are ordered by the index of their trees among the
            // source's roots.
            int ra = dataSource.rootIndex(a);
            int rb = dataSource.rootIndex(b);
            if (ra != rb) {
                return ra < rb ? -1 : 1;
            }
            // Neither tree is a known root: the DOM's own (implementation specific) order.
            return (pos & Node.DOCUMENT_POSITION_FOLLOWING) != 0 ? -1 : 1;
        }
        // An ancestor of a also reports PRECEDING, so it sorts before a, as document order
        // requires.
        if ((pos & Node.DOCUMENT_POSITION_PRECEDING) != 0) {
            return 1;
        }
        // Everything left follows a: later nodes and a's own descendants.
        return -1;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof DomNodeIdentifier)) {
            return false;
        }
        DomNodeIdentifier other = (DomNodeIdentifier) o;
        // Only the first DOM node counts, so a text token spanning several nodes equals any token
        // that starts at the same node.
        return other.dataSource == dataSource && other.getFirstNode() == getFirstNode();
    }

    public int hashCode()
    {
        // Built from the same source and first node that equals compares, so equal identifiers
        // always hash alike.
        return dataSource.getId() ^ getLocalValue();
    }

    public BooleanToken getNilled()
    {
        return null;
    }

    /**
     * For an element when the source keeps namespaces: the bindings its xmlns attributes declare,
     * over those its ancestors have in scope; null otherwise.
     */
    public NamespaceBindings getAuxNamespaces()
    {
        Node node = getFirstNode();
        if (node.getNodeType() != Node.ELEMENT_NODE || !dataSource.getConfig().preserveNamespaces()) {
            return null;
        }
        DomNodeIdentifier parent = dataSource.getParent(this);
        // Recurses up the whole parent chain, so the cost grows with the element's depth.
        NamespaceContext inherited = parent == null ? null : (NamespaceContext) parent.getAuxNamespaces();
        NamedNodeMap attrs = node.getAttributes();
        NamespaceContext result = null;
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (isNamespaceDeclaration(attr)) {
                if (result == null) {
                    // Made only on the first declaration, so an element that declares nothing
                    // hands back its parent's context object as it is.
                    result = NamespaceContext.newInstance(inherited, attrs.getLength());
                }
                String name = attr.getNodeName();
                // A bare "xmlns" declares the default namespace and gets a null prefix; "xmlns:p"
                // declares p.
                result.addNamespace("xmlns".equals(name) ? null : name.substring(name.indexOf(':') + 1),
                                    attr.getValue());
            }
        }
        return result == null ? inherited : result;
    }

    public QNameToken getTypeQName()
    {
        return null;
    }

    public XQueryTypeProfile getTypeProfile()
    {
        return null;
    }

    public String toString()
    {
        return "[DOM " + Kind.getName(getKind()) + " " + getFirstNode().getNodeName() + "]";
    }

    /**
     * The name of an element, attribute or PI node; nodes built without namespace support give
     * their node name as local name.
     */
    static QNameToken getQName(Node node)
    {
        if (node.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
            return TF.createQName(node.getNodeName());
        }
        String local = node.getLocalName();
        // Nodes made without namespace support, such as those from createElement, report a null
        // local name.
        if (local == null) {
            local = node.getNodeName();
        }
        return TF.createQName(local, node.getNamespaceURI(), node.getPrefix());
    }

    static boolean isNamespaceDeclaration(Attr attr)
    {
        // Namespace-aware DOMs put declarations in the xmlns namespace; other DOMs are recognised
        // only by the attribute's name.
        if (XMLNS_URI.equals(attr.getNamespaceURI())) {
            return true;
        }
        String name = attr.getNodeName();
        return "xmlns".equals(name) || name.startsWith("xmlns:");
    }
}
