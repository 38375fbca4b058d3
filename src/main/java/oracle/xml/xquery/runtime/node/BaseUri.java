/*
 * Computes the base URI of the single node argument by recursing from the node up through its
 * parents in the node's own data source, so one call may walk as far as the root. When a node
 * arrives as a full node token, that token is opened to read its begin token, and the begin token
 * picks the case. Element cases first resolve the outer base URI and then apply their own xml:base
 * attribute on top of it.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.compiler.NodeTypeTest;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.navigation.AttributesSingle;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.util.Namespace;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:base-uri($arg as node()?) as xs:anyURI?: the base URI of a document is its own, that of a
 * processing instruction its own if it has one; that of an element its xml:base attribute
 * resolved against the base URI of its parent (the static base URI for an element without
 * parent); the other nodes have the base URI of their parent, none without one. Walks up through
 * the node store, as InheritedAttributeIterator does.
 */
public final class BaseUri extends FunctionIterator {

    public BaseUri(Context rtctx, Context sctx, TokenIterator[] subIters) {
        super(rtctx, sctx, subIters);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
    }

    protected Token execute() throws XQueryException {
        Token node = m_subIters[0].next();
        if (node == null)
            return null;
        if (!Token.Kind.isNode(node))
            reportUserError(XQueryTypeException.BAD_TYPE, node.getTypeQName().canonicalString());
        Identifier id = ((NodeToken) node).getID();
        // The whole walk stays inside the data source that the argument's id belongs to, using it
        // for both parent links and node content.
        AnyURI base = baseOf(id.getDataSource(), id);
        return (base == null) ? null : base.createURIToken();
    }

    private AnyURI baseOf(DataSource src, Identifier id) throws XQueryException {
        NodeToken node = src.getNode(id);
        Identifier parent = src.getParent(id);
        TokenIterator content = null;
        Token begin = node;
        // A full node packs the entire node, and its first token is the begin token that names the
        // kind; the content iterator stays open until the finally block closes it.
        if (node.getKind() == Token.Kind.FULL_NODE) {
            content = ((FullNodeToken) node).getSource(false);
            content.open();
            begin = content.next();
        }
        try {
            switch (begin.getKind()) {
                case Token.Kind.BEGIN_DOCUMENT:
                    return toAnyURI(((BeginDocumentToken) begin).getBaseURI());
                case Token.Kind.PI:
                    if (((PIToken) begin).getBaseURI() != null)
                        return toAnyURI(((PIToken) begin).getBaseURI());
                    return (parent != null) ? baseOf(src, parent) : null;
                case Token.Kind.BEGIN_ELEMENT: {
                    // The outer base URI is computed recursively before xml:base is even read, so
                    // the walk to the root happens even when xml:base turns out to be absolute;
                    // for xml:base "sub/" under a parent with an absolute base, the relative value
                    // is resolved against that base.
                    AnyURI outer = (parent != null) ? baseOf(src, parent)
                            : m_staticContext.getBaseURI();
                    String xmlBase = xmlBase(node);
                    if (xmlBase == null)
                        return outer;
                    AnyURI uri = new AnyURI(xmlBase);
                    // A relative xml:base with no outer base URI is returned unresolved, as it
                    // stands.
                    return (outer == null || uri.isAbsolute()) ? uri
                            : uri.resolveAgainstBaseURI(outer);
                }
                default:
                    return (parent != null) ? baseOf(src, parent) : null;
            }
        } finally {
            if (content != null)
                content.close();
        }
    }

    /** The value of the xml:base attribute of an element, or null. */
    private String xmlBase(NodeToken element) throws XQueryException {
        // Only a full node token gives access to the element's content here, so an element given
        // as a bare begin token is treated as having no xml:base.
        if (element.getKind() != Token.Kind.FULL_NODE)
            return null;
        // The attribute iterator runs over the element's content with NODE_TEST, so only the
        // attribute named base in the XML namespace can match.
        AttributesSingle atts = new AttributesSingle(m_context, m_staticContext,
                new TokenIterator[] { ((FullNodeToken) element).getSource(false) }, NODE_TEST);
        atts.open();
        try {
            // A null value is taken to mean the element has no xml:base, and the outer base URI is
            // used instead.
            Token val = InheritedAttributeIterator.getAttributeValue(atts);
            return (val == null) ? null : ((AtomicToken) val).serialize();
        } finally {
            atts.close();
        }
    }

    private static AnyURI toAnyURI(URIToken uri) throws XQueryException {
        // A null URI token becomes null, which execute turns into the empty sequence.
        return (uri == null) ? null : new AnyURI(uri);
    }

    /**
     * Tests for an attribute node whose name is base in the XML namespace, that is xml:base.
     */
    private static final NodeTest NODE_TEST = new NodeTest(NodeTypeTest.ATTRIBUTE_TEST,
            new NameTest(Namespace.XML_NS.createQName("base")));
}
