package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * A DOM tree as a data source: the nodes stay in the DOM and tokens name them. What the engine
 * sees follows the conversion config: comments only when kept, whitespace-only text only when
 * the kind of whitespace it is (element content or not) is kept, xmlns attributes never as
 * attributes (they become the aux namespaces of their element when namespaces are kept),
 * adjacent text nodes as one text item, document types and entity references not at all.
 */
public class DomDataSource extends AbstractDataSource
{
    /**
     * A tree root of the source: the tree the source was made for (original), or a subtree an
     * update detached from it.
     */
    public static class RootNode
    {
        private final DomNodeIdentifier m_node;

        public RootNode(DomNodeIdentifier node, boolean original)
        {
            m_node = node;
        }

        public DomNodeIdentifier getNode()
        {
            return m_node;
        }
    }

    /**
     * A processing instruction node of the source.
     */
    static class DomPIToken extends DomNodeIdentifier implements PIToken
    {
        final ProcessingInstruction pi;

        DomPIToken(ProcessingInstruction pi, DomDataSource dataSource)
        {
            super(dataSource);
            this.pi = pi;
        }

        protected NodeToken asFullNodeToken()
        {
            return this;
        }

        public ProcessingInstruction getFirstNode()
        {
            return pi;
        }

        public short getKind()
        {
            return Kind.PI;
        }

        public URIToken getBaseURI()
        {
            return ParserFactory.createDocumentURITokenSuppressError(pi.getBaseURI());
        }

        public StringToken getStringContent()
        {
            return TF.createString(pi.getData());
        }

        public QNameToken getQName()
        {
            return TF.createQName(pi.getTarget());
        }
    }

    protected final Document ownerDoc;
    protected final DomConversionConfig config;
    protected final List<RootNode> roots = new ArrayList<RootNode>();

    protected DomDataSource(Document document, DataSourceIdManager dataSourceIdManager, DomConversionConfig config)
        throws XQueryException
    {
        super(dataSourceIdManager, dataSourceIdManager.create());
        this.ownerDoc = document;
        this.config = config;
    }

    /**
     * A source for the tree that holds node (its whole tree, up to the document or the top of a
     * detached subtree); one that takes updates when the config enables them.
     */
    public static DomDataSource create(Node node, DataSourceIdManager dataSourceIdManager, DomConversionConfig config)
        throws XQueryException
    {
        // A document node is its own owner document; DOM gives null from getOwnerDocument for it,
        // hence the test.
        Document document = node.getNodeType() == Node.DOCUMENT_NODE ? (Document) node : node.getOwnerDocument();
        DomDataSource ds = config.enableUpdates()
            ? new MutableDomDataSource(document, dataSourceIdManager, config)
            : new DomDataSource(document, dataSourceIdManager, config);
        Node root = node;
        // parentOf climbs from an attribute to its owner element, so an attribute's source covers
        // its element's whole tree.
        for (Node up = parentOf(root); up != null; up = parentOf(up)) {
            root = up;
        }
        // The original tree is always the first root, which getIterator relies on to give it
        // first.
        ds.roots.add(new RootNode(ds.createNodeId(root), true));
        return ds;
    }

    public DomConversionConfig getConfig()
    {
        return config;
    }

    /**
     * The token for node as a whole item: a full node token for documents, fragments, elements
     * and attributes, else the node's own token (a text node alone, not its run).
     */
    public DomNodeIdentifier createNodeId(Node node)
    {
        switch (node.getNodeType()) {
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.ELEMENT_NODE:
            case Node.ATTRIBUTE_NODE:
                return new DomFullNodeToken(node, this);
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return new DomSingletonTextToken((Text) node, this);
            case Node.COMMENT_NODE:
                return new DomCommentToken((Comment) node, this);
            case Node.PROCESSING_INSTRUCTION_NODE:
                return new DomPIToken((ProcessingInstruction) node, this);
        }
        // Document types, entity references and other kinds have no token here.
        throw new IllegalArgumentException(node.getNodeName());
    }

    /**
     * True for a whitespace-only text node the config drops: element content whitespace unless
     * insignificant whitespace is kept, other whitespace unless significant whitespace is kept.
     */
    boolean isInsignificant(Text text)
    {
        // Text holding any non-whitespace character is always kept.
        if (!StringTools.onlyWhites(text.getData())) {
            return false;
        }
        if (text.isElementContentWhitespace()) {
            return !config.preserveInsignificantWhitespace();
        }
        return !config.preserveSignificantWhitespace();
    }

    boolean isEmptyText(Text text)
    {
        return text.getLength() == 0;
    }

    /**
     * The position in the roots list of the root of node's tree, or -1 if that tree is not a root
     * of this source.
     */
    int rootIndex(Node node)
    {
        Node root = node;
        for (Node up = parentOf(root); up != null; up = parentOf(up)) {
            root = up;
        }
        for (int i = 0; i < roots.size(); i++) {
            // Compared by identity, so a copy of the root that is equal but distinct does not
            // match.
            if (roots.get(i).getNode().getFirstNode() == root) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The first item the engine sees at node or among its following siblings, or null: elements
     * as full node tokens, a run of adjacent text nodes as one text token.
     */
    DomNodeIdentifier itemFrom(Node node)
    {
        for (; node != null; node = node.getNextSibling()) {
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    return new DomFullNodeToken(node, this);
                case Node.COMMENT_NODE:
                    if (config.preserveComments()) {
                        return new DomCommentToken((Comment) node, this);
                    }
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    // Processing instructions are always seen, unlike comments.
                    return new DomPIToken((ProcessingInstruction) node, this);
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE: {
                    List<Text> run = new ArrayList<Text>();
                    boolean content = false;
                    Node last = node;
                    // Collects the whole run of adjacent text nodes, empty and dropped ones
                    // included, so the token's last node is the run's end and the next item starts
                    // after it.
                    for (Node n = node; n != null && DomTextToken.isText(n); n = n.getNextSibling()) {
                        run.add((Text) n);
                        // The run is seen if any node has non-empty text that is not dropped
                        // whitespace; e.g. an empty node before "a" still yields one token of both
                        // nodes.
                        content |= ((Text) n).getLength() > 0 && !isInsignificant((Text) n);
                        last = n;
                    }
                    if (content) {
                        // One node alone gets the same singleton token createNodeId gives.
                        return run.size() == 1 ? new DomSingletonTextToken(run.get(0), this)
                                               : new DomTextToken(run, this);
                    }
                    // A run with nothing to show is skipped whole: node moves to its last node and
                    // the loop's getNextSibling steps past it.
                    node = last;
                    break;
                }
                default:
                    // document types, entity references and the like are not seen
                    break;
            }
        }
        return null;
    }

    /**
     * The attribute nodes the engine sees on element: all but the namespace declarations.
     */
    List<Attr> attributesOf(Element element)
    {
        List<Attr> result = new ArrayList<Attr>();
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (!DomNodeIdentifier.isNamespaceDeclaration(attr)) {
                result.add(attr);
            }
        }
        return result;
    }

    public NodeToken getNode(Identifier id) throws XQueryException
    {
        return ((DomNodeIdentifier) id).asFullNodeToken();
    }

    public DomNodeIdentifier getFirstChild(Identifier id) throws XQueryException
    {
        Node node = ((DomNodeIdentifier) id).getFirstNode();
        // Only these kinds have children; attributes, text, comments and instructions give null.
        switch (node.getNodeType()) {
            case Node.DOCUMENT_NODE:
            case Node.DOCUMENT_FRAGMENT_NODE:
            case Node.ELEMENT_NODE:
                return itemFrom(node.getFirstChild());
        }
        return null;
    }

    public DomNodeIdentifier getNextSibling(Identifier id) throws XQueryException
    {
        // From the last node, so a text run of several nodes is stepped past as a whole.
        Node node = ((DomNodeIdentifier) id).getLastNode();
        // Attributes have no siblings in the item order.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            return null;
        }
        return itemFrom(node.getNextSibling());
    }

    public DomNodeIdentifier getPreviousSibling(Identifier id) throws XQueryException
    {
        DomNodeIdentifier ni = (DomNodeIdentifier) id;
        Node node = ni.getFirstNode();
        Node parent = node.getParentNode();
        if (node.getNodeType() == Node.ATTRIBUTE_NODE || parent == null) {
            return null;
        }
        // Items are only found forwards, since a text run is only known from its start.
        DomNodeIdentifier previous = null;
        // Items are matched by their first node, so a text run is found through its first text
        // node; each call walks the earlier siblings again.
        for (DomNodeIdentifier item = itemFrom(parent.getFirstChild());
             item != null && item.getFirstNode() != node;
             item = itemFrom(item.getLastNode().getNextSibling())) {
            previous = item;
        }
        return previous;
    }

    public DomNodeIdentifier getParent(Identifier id)
    {
        // An attribute's parent is its owner element.
        Node parent = parentOf(((DomNodeIdentifier) id).getFirstNode());
        // A parent is always a document, fragment or element, so it gets a full node token.
        return parent == null ? null : new DomFullNodeToken(parent, this);
    }

    public List<Identifier> getAttributes(Identifier id) throws XQueryException
    {
        Node node = ((DomNodeIdentifier) id).getFirstNode();
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            // Null, not an empty list, for anything but an element.
            return null;
        }
        List<Identifier> result = new ArrayList<Identifier>();
        for (Attr attr : attributesOf((Element) node)) {
            result.add(new DomFullNodeToken(attr, this));
        }
        return result;
    }

    /**
     * The tokens of every root, original tree first.
     */
    public TokenIterator getIterator()
    {
        List<Node> nodes = new ArrayList<Node>();
        for (RootNode root : roots) {
            nodes.add(root.getNode().getFirstNode());
        }
        return new DomNodeTokenIterator(nodes, this, false);
    }

    static Node parentOf(Node node)
    {
        // DOM gives attributes no parent node, so the owner element stands in as parent.
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            return ((Attr) node).getOwnerElement();
        }
        return node.getParentNode();
    }
}
