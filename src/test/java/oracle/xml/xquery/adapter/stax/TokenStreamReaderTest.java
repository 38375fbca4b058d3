/*
 * Tests streaming-reader views of query results: each test builds a TokenBuffer of tokens with the
 * helpers below and reads it through TokenStreamReader, checking events, names, attributes,
 * namespace declarations and depth. The reader is used in two ways: wrapped around a fresh
 * iterator, so it reads the sequence as one document, or in pass-through mode, where init takes an
 * iterator the test has already opened and closes itself. The last test drives InfosetStreamReader
 * over a scripted InfosetReader to check how element text is joined.
 */
package oracle.xml.xquery.adapter.stax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.parser.v2.TypedAttributes;
import oracle.xml.scalable.InfosetReader;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;

import org.junit.Test;

public class TokenStreamReaderTest {

    private static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    /**
     * Adds only the begin-element token, with an untyped profile and a false boolean flag; callers
     * must add the matching createEndElement themselves.
     */
    private static void element(TokenBuffer b, QNameToken name, NamespaceContext aux) {
        b.add(TF.createBeginElement(name, XQueryType.UNTYPED.profile(), aux, TF.createBoolean(false)));
    }

    /**
     * An attribute takes three tokens: its begin, its untyped atomic value, and its end.
     */
    private static void attribute(TokenBuffer b, QNameToken name, String value) {
        b.add(TF.createBeginAttribute(name, XQueryType.UNTYPEDATOMIC.profile()));
        b.add(TF.createUntypedAtomic(value));
        b.add(TF.createEndAttribute());
    }

    /**
     * A result sequence (an element, then an integer) read as one document: the element's
     * attributes and namespace declarations at its start, the integer as characters.
     */
    @Test
    public void sequenceReadAsDocument() throws Exception {
        // Token order: e with two attributes, child f holding text, both ends, then the integer 42
        // at the top level after the element.
        TokenBuffer b = new TokenBuffer();
        element(b, TF.createQName("e", "urn:x", "p"), null);
        attribute(b, TF.createQName("a"), "v");
        attribute(b, TF.createQName("q", "urn:q", "r"), "w");
        element(b, TF.createQName("f", "urn:x", "p"), null);
        b.add(TF.createText("hi"));
        b.add(TF.createEndElement());
        b.add(TF.createEndElement());
        b.add(TF.createInteger(42));

        // Built from an iterator, the reader starts on START_DOCUMENT before the first next().
        TokenStreamReader r = new TokenStreamReader(b.iterator());
        assertEquals(XMLStreamReader.START_DOCUMENT, r.getEventType());

        assertEquals(XMLStreamReader.START_ELEMENT, r.next());
        assertEquals("e", r.getLocalName());
        assertEquals("p", r.getPrefix());
        assertEquals("urn:x", r.getNamespaceURI());
        assertEquals(2, r.getAttributeCount());
        // The unprefixed attribute is in no namespace, so it is found with a null URI; the
        // prefixed one needs its URI urn:q.
        assertEquals("v", r.getAttributeValue(null, "a"));
        assertEquals("w", r.getAttributeValue("urn:q", "q"));
        // declarations for the element's prefix and the attribute's
        assertEquals(2, r.getNamespaceCount());
        // The element's own prefix is expected first, the attribute's prefix second.
        assertEquals("p", r.getNamespacePrefix(0));
        assertEquals("urn:x", r.getNamespaceURI(0));
        assertEquals("r", r.getNamespacePrefix(1));

        // the child in the same namespace declares nothing again
        assertEquals(XMLStreamReader.START_ELEMENT, r.next());
        assertEquals(0, r.getNamespaceCount());
        // In document mode e is at depth 1, so its child f is at depth 2.
        assertEquals(2, r.getDepth());
        assertEquals(XMLStreamReader.CHARACTERS, r.next());
        assertEquals("hi", r.getText());
        assertEquals(XMLStreamReader.END_ELEMENT, r.next());
        assertEquals("f", r.getLocalName());
        assertEquals(XMLStreamReader.END_ELEMENT, r.next());
        assertEquals("e", r.getLocalName());
        // The integer after the element is read as the characters "42", and END_DOCUMENT follows.
        assertEquals(XMLStreamReader.CHARACTERS, r.next());
        assertEquals("42", r.getText());
        assertEquals(XMLStreamReader.END_DOCUMENT, r.next());
        assertFalse(r.hasNext());
        r.close();
    }

    /**
     * Pass-through mode reads the caller's open iterator as it is: an attribute item is one
     * ATTRIBUTE event; a default namespace is undeclared for a child in no namespace.
     */
    @Test
    public void passThroughItems() throws Exception {
        TokenBuffer b = new TokenBuffer();
        attribute(b, TF.createQName("id"), "7");
        // The test opens the iterator itself and closes it only after the reader is closed.
        TokenBuffer.Iterator it = b.iterator();
        it.open();
        TokenStreamReader r = new TokenStreamReader(true);
        r.init(it);
        // After init the reader is already on the first item, with no START_DOCUMENT; the lone
        // attribute is the whole sequence, so hasNext is false.
        assertEquals(XMLStreamReader.ATTRIBUTE, r.getEventType());
        assertEquals("id", r.getAttributeLocalName(0));
        assertEquals("7", r.getAttributeValue(0));
        assertEquals(0, r.getDepth());
        assertFalse(r.hasNext());
        r.close();
        it.close();

        b = new TokenBuffer();
        // The element is in the default namespace urn:d, since its prefix is null.
        element(b, TF.createQName("e", "urn:d", null), null);
        element(b, TF.createQName("f"), null);
        b.add(TF.createEndElement());
        b.add(TF.createEndElement());
        it = b.iterator();
        it.open();
        // The same reader is reused by calling init with a new open iterator.
        r.init(it);
        assertEquals(XMLStreamReader.START_ELEMENT, r.getEventType());
        assertEquals(0, r.getDepth());
        // A null prefix means the declaration binds the default namespace.
        assertNull(r.getNamespacePrefix(0));
        assertEquals("urn:d", r.getNamespaceURI(0));
        assertEquals(XMLStreamReader.START_ELEMENT, r.next());
        // Child f is in no namespace, so it declares the default namespace as "", undeclaring
        // urn:d.
        assertEquals(1, r.getNamespaceCount());
        assertEquals("", r.getNamespaceURI(0));
        r.close();
        it.close();
    }

    /** A namespace node given as a full node after its element declares its binding. */
    @Test
    public void namespaceFullNodeAfterElement() throws Exception {
        // The namespace token sits in a buffer of its own and is added to e as one full node
        // covering ns.size() tokens, right after the begin-element.
        TokenBuffer ns = new TokenBuffer();
        ns.add(TF.createNamespace("n", "urn:n"));
        TokenBuffer b = new TokenBuffer();
        element(b, TF.createQName("e"), null);
        b.add(TF.createFullNode(ns, ns.size(), null));
        b.add(TF.createEndElement());
        TokenStreamReader r = new TokenStreamReader(b.iterator());
        assertEquals(XMLStreamReader.START_ELEMENT, r.next());
        assertEquals("urn:n", r.getNamespaceURI("n"));
        assertEquals(XMLStreamReader.END_ELEMENT, r.next());
        r.close();
    }

    /** Element text made of characters, a CDATA section and whitespace is read as one string. */
    @Test
    public void elementTextJoinsCdataAndSpace() throws Exception {
        // The anonymous reader walks these two parallel arrays by one index that starts at -1, so
        // its first next() lands on START_DOCUMENT.
        final int[] events = { XMLStreamReader.START_DOCUMENT, XMLStreamReader.START_ELEMENT,
            XMLStreamReader.CHARACTERS, XMLStreamReader.CDATA, XMLStreamReader.SPACE,
            XMLStreamReader.END_ELEMENT, XMLStreamReader.END_DOCUMENT };
        final String[] values = { null, null, "a", "<b>", " ", null, null };
        InfosetReader in = new InfosetReader() {
            int i = -1;
            public void next() { i++; }
            public int getEventType() { return events[i]; }
            public QName getQName() { return new QName("e"); }
            public String getValue() { return values[i]; }
            public TypedAttributes getAttributes() { return null; }
            public String getEncoding() { return null; }
            public String getStandalone() { return null; }
            public void close() { }
        };
        InfosetStreamReader r = new InfosetStreamReader(in);
        assertEquals(XMLStreamReader.START_ELEMENT, r.next());
        // "a", then the CDATA content "<b>" as it is, then " ", give "a<b> "; afterwards the
        // reader sits on END_ELEMENT.
        assertEquals("a<b> ", r.getElementText());
        assertEquals(XMLStreamReader.END_ELEMENT, r.getEventType());
        r.close();
    }
}
