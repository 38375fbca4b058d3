/*
 * Checks two binary forms of the same small document. The first is a token byte stream written by
 * TokenByteWriter and read back by TokenByteReader, compared token by token against the source
 * buffer. The second is a BinXMLDataSource kept on the pages of a file-backed page manager and
 * walked through its node identifiers. Both tests build their input with document; the stream test
 * adds atomic values and a second element after it.
 */
package oracle.xml.xquery.adapter.beabinxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.List;

import oracle.xml.parser.v2.FilePageManager;
import oracle.xml.xquery.adapter.beabinxml.store.BinXMLDataSource;
import oracle.xml.xquery.adapter.beabinxml.store.BinXMLIdentifier;
import oracle.xml.xquery.adapter.beabinxml.util.PageManagerBinaryStore;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.datetime.Date;
import oracle.xml.xquery.datetime.DayTimeDuration;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.BeforeClass;
import org.junit.Test;

public class TokenByteTest {

    private static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    /** The built-in types get their names (xs:untyped, ...) with the first context. */
    @BeforeClass
    public static void setUpTypes() {
        new Context();
    }

    /**
     * Ten tokens in document order: begin document, begin element p:e, begin attribute a, its
     * untyped atomic value v, end attribute, text, comment c, processing instruction t with data
     * d, end element, end document. The element carries the namespace context that binds p to
     * urn:p.
     */
    private static TokenBuffer document(String text) {
        TokenBuffer b = new TokenBuffer();
        NamespaceContext ns = NamespaceContext.newInstance(null, 1);
        ns.addNamespace("p", "urn:p");
        b.add(TF.createBeginDocument(null));
        b.add(TF.createBeginElement(TF.createQName("e", "urn:p", "p"), XQueryType.UNTYPED.profile(), ns,
                                    TF.createBoolean(false)));
        b.add(TF.createBeginAttribute(TF.createQName("a"), XQueryType.UNTYPEDATOMIC.profile()));
        b.add(TF.createUntypedAtomic("v"));
        b.add(TF.createEndAttribute());
        b.add(TF.createText(text));
        b.add(TF.createComment(TF.createString("c")));
        b.add(TF.createPI(TF.createQName("t"), TF.createString("d")));
        b.add(TF.createEndElement());
        b.add(TF.createEndDocument());
        return b;
    }

    /**
     * A result written as a token byte stream reads back unchanged: node tokens with their names,
     * namespaces and strings, atomic values with their type and value. A dictionary of one entry
     * makes the writer flush it before each element.
     */
    @Test
    public void streamRoundTrip() throws Exception {
        TokenBuffer b = document("hi");
        // A value outside the int range, so the round trip is checked beyond 32 bits.
        b.add(TF.createInteger(-12345678901L));
        b.add(TF.createString("s"));
        b.add(TF.createDouble(1.5));
        b.add(TF.createBoolean(true));
        b.add(TF.createDate(new Date(2024, 2, 29, new DayTimeDuration(-5, 0))));
        b.add(TF.createDayTimeDuration(new DayTimeDuration(-1, 2, 3, 4, new BigDecimal("0.5"))));
        b.add(TF.createQName("n", "urn:n", "m"));
        b.add(TF.createBeginElement(TF.createQName("e2"), XQueryType.UNTYPED.profile()));
        b.add(TF.createEndElement());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TokenByteWriter w = TokenByteWriter.createStreamWriter(out);
        w.setMaxDictSize(1);
        // append consumes the whole buffer and writes every token before reading starts.
        w.append(b.iterator());

        TokenByteReader r = TokenByteReader.createStreamReader(new ByteArrayInputStream(out.toByteArray()));
        // The buffer is iterated a second time to supply the expected tokens in writing order.
        TokenIterator it = b.iterator();
        it.open();
        Token t;
        while ((t = it.next()) != null) {
            // nextToken returns the kind of the token read, so the kinds are checked to line up
            // before the kind-specific accessors are used.
            assertEquals(Token.Kind.toString(t.getKind()), t.getKind(), r.nextToken());
            switch (t.getKind()) {
                case Token.Kind.BEGIN_ELEMENT:
                    assertEquals(((BeginElementToken) t).getQName().toString(), r.getNodeQName().toString());
                    break;
                case Token.Kind.BEGIN_ATTRIBUTE:
                    assertEquals("a", r.getCurrentLocalName());
                    break;
                case Token.Kind.TEXT:
                    // Only one text token exists, so a fixed expected string is enough; the same
                    // holds for attribute a and the PI.
                    assertEquals("hi", r.getCurrentString());
                    break;
                case Token.Kind.PI:
                    assertEquals("t", r.getProcInstTarget());
                    assertEquals("d", r.getCurrentString());
                    break;
                default:
                    // Atomic tokens are compared by serialized value and type name rather than by
                    // equals.
                    if (Token.Kind.isSimple(t.getKind())) {
                        Token back = r.createAtomicToken();
                        assertEquals(((AtomicToken) t).serialize(), ((AtomicToken) back).serialize());
                        assertEquals(t.getTypeQName().toString(), back.getTypeQName().toString());
                        // a second read of the same token gives the same value
                        assertEquals(((AtomicToken) t).serialize(), ((AtomicToken) r.createAtomicToken()).serialize());
                    }
            }
            // The guard lets e2, which has no namespace context, pass; for p:e the first auxiliary
            // binding must be p to urn:p.
            if (t.getKind() == Token.Kind.BEGIN_ELEMENT && r.getAuxNSCount() > 0) {
                assertEquals("urn:p", r.getAuxNSURI(0));
                assertEquals("p", r.getAuxNSPrefix(0));
            }
        }
        it.close();
        // Once every written token is consumed, a further read must give 0.
        assertEquals(0, r.nextToken());
    }

    /**
     * An indexed store on pages of a page manager: the stored tree navigates by the index.
     */
    @Test
    public void indexedStoreOnPages() throws Exception {
        File file = File.createTempFile("pages", ".bin");
        FilePageManager pm = new FilePageManager(file.getPath(), "new");
        PageManagerBinaryStore store = new PageManagerBinaryStore(pm);
        try {
            BinXMLDataSource ds = new BinXMLDataSource(store, new DataSourceIdManager());
            // The document is stored as the only item of the data source's sequence.
            ds.addSequence(document("hi").iterator());

            TokenIterator items = ds.getIterator();
            items.open();
            // The whole stored document comes back as a single full node token, and a second next
            // gives null.
            FullNodeToken doc = (FullNodeToken) items.next();
            assertNull(items.next());
            items.close();
            assertEquals(Token.Kind.BEGIN_DOCUMENT, doc.getBeginKind());

            BinXMLIdentifier e = ds.getFirstChild((Identifier) doc);
            List<Identifier> attrs = ds.getAttributes(e);
            assertEquals(1, attrs.size());
            // The attribute is not a child: the element's first child is the text node.
            BinXMLIdentifier text = ds.getFirstChild(e);
            assertEquals(Token.Kind.TEXT, text.getKind());
            BinXMLIdentifier comment = ds.getNextSibling(text);
            assertEquals(Token.Kind.COMMENT, comment.getKind());
            assertEquals(Token.Kind.PI, ds.getNextSibling(comment).getKind());
            // The processing instruction is the last child, so its next sibling is null.
            assertNull(ds.getNextSibling(ds.getNextSibling(comment)));
            assertEquals(e, ds.getParent(comment));
            assertEquals(text, ds.getPreviousSibling(comment));
        } finally {
            // The store is closed before the page manager it was built on, and the temporary file
            // is removed last.
            store.close();
            pm.close();
            file.delete();
        }
    }
}
