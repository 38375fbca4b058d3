package oracle.xml.xquery.adapter.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DomDataSourceTest {

    /**
     * Holds an xmlns declaration, an attribute, a comment, text next to CDATA, and whitespace
     * between b and c.
     */
    private static final String XML =
        "<a xmlns:p='urn:p' x='1'><!--c--><p:b>t<![CDATA[u]]></p:b>\n <c/></a>";

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Without namespace awareness the local names are null and getElementsByTagNameNS finds
        // nothing.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    private static DomDataSource source(Document doc, Context ctx) throws Exception {
        return DomDataSource.create(doc, new DataSourceIdManager(), new DomConversionConfig(ctx));
    }

    /** A DOM document read as tokens (one full node) and turned back into a new DOM. */
    @Test
    public void documentToTokensAndBackToDom() throws Exception {
        Context ctx = new Context();
        Document doc = parse(XML);
        DomDataSource ds = source(doc, ctx);

        TokenIterator it = new DomNodeTokenIterator(doc, ds);
        it.open();
        Token only = it.next();
        // The whole document comes as one FULL_NODE token.
        assertEquals(Token.Kind.FULL_NODE, only.getKind());
        assertEquals(Token.Kind.BEGIN_DOCUMENT, ((FullNodeToken) only).getBeginKind());
        assertNull(it.next());
        it.close();

        // Pass-through is off, so a new DOM is built.
        List<Node> nodes = new TokensToDom(ctx, false).convertItems(new DomNodeTokenIterator(doc, ds), null);
        assertEquals(1, nodes.size());
        Document copy = (Document) nodes.get(0);
        Element a = copy.getDocumentElement();
        assertTrue(copy != doc);
        assertEquals("a", a.getLocalName());
        assertEquals("1", a.getAttribute("x"));
        // Comments are kept by default.
        Node comment = a.getFirstChild();
        assertEquals(Node.COMMENT_NODE, comment.getNodeType());
        Element b = (Element) comment.getNextSibling();
        assertEquals("urn:p", b.getNamespaceURI());
        assertEquals("p:b", b.getTagName());
        // the text and the CDATA section are one text node
        assertEquals(1, b.getChildNodes().getLength());
        assertEquals("tu", b.getFirstChild().getNodeValue());
        // The default context keeps the whitespace between b and c as a text node.
        assertEquals("\n ", b.getNextSibling().getNodeValue());
        assertEquals("c", b.getNextSibling().getNextSibling().getLocalName());
    }

    /** What the engine sees of the DOM: dropped comments and whitespace, xmlns, text runs, order. */
    @Test
    public void navigationFollowsTheConversionRules() throws Exception {
        Context ctx = new Context();
        // Both switches off make navigation skip the comment and whitespace-only text.
        ctx.setInfosetComments(Boolean.FALSE);
        ctx.setInfosetSignificantWhitespace(Boolean.FALSE);
        Document doc = parse(XML);
        DomDataSource ds = source(doc, ctx);

        DomNodeIdentifier root = ds.createNodeId(doc);
        DomNodeIdentifier a = ds.getFirstChild(root);
        assertSame(doc.getDocumentElement(), a.getFirstNode());

        // xmlns:p is no attribute
        List<Identifier> attrs = ds.getAttributes(a);
        // One attribute, not two.
        assertEquals(1, attrs.size());
        assertEquals("x", ((DomNodeIdentifier) attrs.get(0)).getFirstNode().getNodeName());
        // ... it is an aux namespace of the element
        assertEquals("urn:p", a.getAuxNamespaces().getNamespaceBindingForPrefix("p"));

        // the comment is skipped, and so is the whitespace between b and c
        DomNodeIdentifier b = ds.getFirstChild(a);
        assertEquals("p:b", b.getFirstNode().getNodeName());
        DomNodeIdentifier c = ds.getNextSibling(b);
        assertEquals("c", c.getFirstNode().getNodeName());
        assertNull(ds.getNextSibling(c));
        assertEquals(b, ds.getPreviousSibling(c));
        assertEquals(a, ds.getParent(c));

        // adjacent text and CDATA make one text item
        DomNodeIdentifier text = ds.getFirstChild(b);
        assertEquals(Token.Kind.TEXT, text.getKind());
        // "t" + "u".
        assertEquals("tu", text.toString());
        assertNull(ds.getNextSibling(text));

        // document order: element before its attribute before its children
        assertTrue(a.compareTo((Identifier) attrs.get(0)) < 0);
        assertTrue(((Identifier) attrs.get(0)).compareTo(b) < 0);
        assertTrue(c.compareTo(b) > 0);
        // Ids made separately for the same node compare equal.
        assertEquals(0, b.compareTo(ds.createNodeId(b.getFirstNode())));
    }

    /** With pass-through, a node item that is one DOM node comes back as that node. */
    @Test
    public void passThroughGivesTheSameNode() throws Exception {
        Context ctx = new Context();
        Document doc = parse(XML);
        DomDataSource ds = source(doc, ctx);
        Node b = doc.getDocumentElement().getElementsByTagNameNS("urn:p", "b").item(0);

        // true turns on pass-through.
        Node result = new TokensToDom(ctx, true).convertClosedItem(new ConstantIterator(ds.createNodeId(b)));
        assertSame(b, result);
    }
}
