/*
 * Stores the tree <r><a/><b>t</b></r> in a fresh mutable store before each test, builds pending
 * update lists as token buffers and applies them by merging and then applying, then reads the
 * store back as a compact markup string. Store identifiers are the handles that both the update
 * tokens and the navigation calls take. The tests check the order merged updates take effect in,
 * conflicting renames and namespace bindings, nodes fetched before an update, fn:put through a
 * driver connection, and the content an insert makes of its source.
 */
package oracle.xml.xquery.runtime.xquf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import oracle.xml.xquery.compiler.InsertExpression.TargetChoice;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryUpdateException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.junit.Before;
import org.junit.Test;

public class UpdatesTest {

    private static final BasicTokenFactory TF = BasicTokenFactory.INSTANCE;

    /**
     * Rebuilt by store() before each test, with m_root, so no test sees another's updates.
     */
    private AdvMutableSource m_store;
    private Identifier m_root;

    /**
     * Begin-element token for an unprefixed name; the matching end token is added separately.
     */
    private static Token begin(String name) {
        return TF.createBeginElement(TF.createQName(name), null);
    }

    private static TokenBuffer tokens(Token... tokens) {
        TokenBuffer b = new TokenBuffer();
        b.addAll(tokens);
        return b;
    }

    /** Stores <r><a/><b>t</b></r>. */
    @Before
    public void store() throws XQueryException {
        m_store = new AdvMutableSource(new DataSourceIdManager());
        TokenIterator doc = tokens(begin("r"), begin("a"), TF.createEndElement(), begin("b"),
                TF.createText("t"), TF.createEndElement(), TF.createEndElement()).iterator();
        doc.open();
        // The root is added from an item iterator over the opened token stream; its id is kept as
        // the entry point for all navigation.
        NodeToken root = m_store.addNode(new ItemIterator(doc));
        doc.close();
        m_root = root.getID();
    }

    /** The stored trees as markup. */
    private String markup() throws XQueryException {
        // Walks the whole store stream with a stack of open element names so each end tag can name
        // its element. Text prints bare, while simple tokens such as an attribute value print
        // serialized with a trailing ';'; any other kind prints nothing.
        StringBuilder sb = new StringBuilder();
        TokenIterator it = m_store.getIterator();
        it.open();
        Token t;
        java.util.LinkedList<String> open = new java.util.LinkedList<String>();
        while ((t = it.next()) != null) {
            switch (t.getKind()) {
            case Token.Kind.BEGIN_ELEMENT: {
                String name = ((BeginElementToken) t).getQName().getName();
                open.push(name);
                sb.append('<').append(name).append('>');
                break;
            }
            case Token.Kind.BEGIN_ATTRIBUTE:
                sb.append('@').append(((BeginAttributeToken) t).getQName().getName()).append('=');
                break;
            case Token.Kind.END_ELEMENT:
                sb.append("</").append(open.pop()).append('>');
                break;
            case Token.Kind.TEXT:
                sb.append(((TextToken) t).getContent().getStringValue());
                break;
            default:
                if (Token.Kind.isSimple(t)) {
                    sb.append(((oracle.xml.xquery.tokens.AtomicToken) t).serialize()).append(';');
                }
            }
        }
        it.close();
        return sb.toString();
    }

    private static void apply(TokenBuffer pul) throws XQueryException {
        // The list is merged first and the merged list applied; the apply iterator is drained to
        // the end and its items are not used.
        MergeUpdatesIterator merge = new MergeUpdatesIterator(null, null,
                new TokenIterator[] { pul.iterator() });
        ApplyUpdatesIterator apply = new ApplyUpdatesIterator(null, null,
                new TokenIterator[] { merge });
        apply.open();
        while (apply.next() != null) {
        }
        apply.close();
    }

    @Test
    public void pendingUpdatesAreAppliedInMergedOrder() throws XQueryException {
        // a is r's first child and b its next sibling.
        Identifier a = m_store.getFirstChild(m_root);
        Identifier b = m_store.getNextSibling(a);
        // the delete comes first in the list but is applied after the insert before its target
        apply(tokens(TF.delete(b), TF.insertBefore(b, tokens(TF.createText("u"))),
                TF.rename(a, TF.createQName("c")),
                TF.insertIntoAsFirst(m_root, tokens(begin("x"), TF.createEndElement()))));
        // Both inserts, the rename and then the delete of b have all taken effect: x comes first,
        // a is now c, and the text u stands where b was.
        assertEquals("<r><x></x><c></c>u</r>", markup());
        // ids follow the new document order
        Identifier x = m_store.getFirstChild(m_root);
        // -1 means x's id sorts before the id of its following sibling.
        assertEquals(-1, x.compareTo(m_store.getNextSibling(x)));
    }

    @Test
    public void conflictingUpdatesAreErrors() throws XQueryException {
        Identifier a = m_store.getFirstChild(m_root);
        try {
            // Two renames of the same node conflict, so the whole list fails with XUDY0015.
            apply(tokens(TF.rename(a, TF.createQName("c")), TF.rename(a, TF.createQName("d"))));
            fail();
        } catch (XQueryException e) {
            assertEquals(XQueryUpdateException.XUDY0015.getQName(), e.getQName());
        }
        // The failed list changed nothing: neither rename was applied.
        assertEquals("<r><a></a><b>t</b></r>", markup());
        // the element binds p to urn:x by its new name: no attribute may bind p to urn:y
        apply(tokens(TF.rename(m_root, TF.createQName("r", "urn:x", "p"))));
        try {
            // An attribute binding p to urn:y would clash with the element's p binding to urn:x,
            // so XUDY0023 is expected.
            apply(tokens(TF.insertAttributes(m_root, tokens(
                TF.createBeginAttribute(TF.createQName("k", "urn:y", "p"), null), TF.createEndAttribute()))));
            fail();
        } catch (XQueryException e) {
            assertEquals(XQueryUpdateException.XUDY0023.getQName(), e.getQName());
        }
    }

    @Test
    public void nodesHandedOutShowLaterUpdates() throws XQueryException {
        // as a copy variable of a transform holds its node across the updates
        NodeToken root = m_store.getNode(m_root);
        Identifier b = m_store.getNextSibling(m_store.getFirstChild(m_root));
        // Replaces b's content with the integer 1 and the string 'x'; the pending updates the
        // iterator yields are gathered into pul before being applied.
        ReplaceIterator replace = new ReplaceIterator(null, null, tokens(m_store.getNode(b)).iterator(),
                tokens(TF.createInteger(1), TF.createString("x")).iterator(), true);
        replace.setTokenFactory(TF);
        TokenBuffer pul = new TokenBuffer();
        replace.open();
        pul.addAll(replace);
        replace.close();
        apply(pul);
        TokenBuffer seen = new TokenBuffer();
        // root was fetched before the update, yet reading its source now shows the new content.
        TokenIterator it = ((oracle.xml.xquery.tokens.FullNodeToken) root).getSource(false);
        it.open();
        seen.addAll(it);
        it.close();
        // <r><a/><b>1 x</b></r>: the value of an element is its content
        assertEquals(7, seen.size());
        assertEquals("1 x", ((TextToken) seen.get(4)).getContent().getStringValue());
    }

    @Test
    public void putStoresTheNodeAtItsURI() throws Exception {
        java.io.File f = java.io.File.createTempFile("put", ".xml");
        f.deleteOnExit();
        // The filter keeps only 2, so put runs once and the file read back holds <a>2</a>; the
        // result is drained so the statement runs to completion.
        TokenIterator it = oracle.xml.xquery.xdbc.DriverManager.getConnection()
            .prepareStatement("for $i in (1, 2)[. = 2] return put(<a>{$i}</a>, '" + f.toURI() + "')")
            .execute();
        it.open();
        while (it.next() != null) {
        }
        it.close();
        assertEquals("<a>2</a>", oracle.xml.xquery.util.FileUtils.slurpFile(f.getPath()));
    }

    /**
     * Runs InsertIterator over the source and the one target and collects the pending update
     * tokens it yields without applying them, so the caller can apply the list or catch its error.
     */
    private static TokenBuffer insert(TokenBuffer source, TargetChoice choice, NodeToken target)
            throws XQueryException {
        InsertIterator insert = new InsertIterator(null, null, source.iterator(), choice,
                tokens(target).iterator());
        insert.setTokenFactory(TF);
        TokenBuffer pul = new TokenBuffer();
        insert.open();
        pul.addAll(insert);
        insert.close();
        return pul;
    }

    @Test
    public void insertMakesContentOfItsSource() throws XQueryException {
        NodeToken root = m_store.getNode(m_root);
        // The attribute goes onto r, the two adjacent integers become the single text node '1 2'
        // after the existing children, and y follows them.
        TokenBuffer source = tokens(TF.createBeginAttribute(TF.createQName("k"), null),
                TF.createUntypedAtomic("v"), TF.createEndAttribute(), TF.createInteger(1),
                TF.createInteger(2), begin("y"), TF.createEndElement());
        apply(insert(source, TargetChoice.INTO_AS_LAST, root));
        assertEquals("<r>@k=v;<a></a><b>t</b>1 2<y></y></r>", markup());

        try {
            // An attribute after an element in the source is rejected with XUTY0004 while the list
            // is built, before anything is applied.
            insert(tokens(begin("y"), TF.createEndElement(),
                    TF.createBeginAttribute(TF.createQName("k"), null), TF.createEndAttribute()),
                    TargetChoice.INTO, root);
            fail();
        } catch (XQueryException e) {
            assertEquals(XQueryUpdateException.XUTY0004.getQName(), e.getQName());
        }
    }
}
