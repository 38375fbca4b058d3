package oracle.xml.xquery.xqjimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQPreparedExpression;
import oracle.xml.xquery.OXQView;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * XQJ behaviours beyond the README example: the context item and xs:untypedAtomic values are
 * bound, node types report xs:untyped, a statement runs again after a failed read, the query
 * timeout of the static context stops a run, and a recursive function sees the statement's values
 * (a routine body's too).
 */
public class XQJBehaviourTest {

    @Test
    public void bindingsAndTypes() throws XQException {
        // The connection is closed in the finally block, so a failed assertion does not leave it
        // open.
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // the context item is bound like an external variable
            XQPreparedExpression expr = conn.prepareExpression("string(/a/b)");
            // The null base URI and null type leave both to the defaults. Binding CONTEXT_ITEM
            // makes /a/b resolve against this document.
            expr.bindDocument(XQConstants.CONTEXT_ITEM, "<a><b>t</b></a>", null, null);
            XQResultSequence result = expr.executeQuery();
            assertTrue(result.next());
            assertEquals("t", result.getAtomicValue());

            // an xs:untypedAtomic item needs no schema type
            XQItem item = conn.createItemFromAtomicValue("1.5",
                conn.createAtomicType(XQItemType.XQBASETYPE_UNTYPEDATOMIC));
            // The instance-of test is true only if the bound item keeps xs:untypedAtomic. It must
            // not be cast to a string or a number on the way in.
            expr = conn.prepareExpression("declare variable $v external; $v instance of xs:untypedAtomic");
            expr.bindItem(new QName("v"), item);
            result = expr.executeQuery();
            assertTrue(result.next());
            assertTrue(result.getBoolean());

            // element(a, xs:untyped) reports its content type
            XQItemType untyped = conn.createElementType(new QName("a"), XQItemType.XQBASETYPE_UNTYPED);
            // A named base type is expected, so the type must not be reported as anonymous.
            assertEquals(XQItemType.XQBASETYPE_UNTYPED, untyped.getBaseType());
            assertEquals("untyped", untyped.getTypeName().getLocalPart());
            assertFalse(untyped.isAnonymousType());
        } finally {
            conn.close();
        }
    }

    @Test
    public void failedAndTimedOutRunsEnd() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // a read that fails ends the run: the statement runs again with a new binding
            XQPreparedExpression expr = conn.prepareExpression("declare variable $v external; $v + 1");
            // The string "x" plus 1 is a type error. executeQuery stays outside the try, so it
            // must not raise it; the error comes only on the first read.
            expr.bindString(new QName("v"), "x", null);
            XQResultSequence result = expr.executeQuery();
            try {
                result.next();
                fail();
            } catch (XQQueryException e) {
                assertEquals("XPTY0004", e.getErrorCode().getLocalPart());
            }
            // The same prepared expression is rebound after the failed read, and 2 + 1 gives 3.
            expr.bindInt(new QName("v"), 2, null);
            result = expr.executeQuery();
            assertTrue(result.next());
            assertEquals(3, result.getInt());

            // the timeout of the static context stops a long run, with its message
            XQStaticContext sc = conn.getStaticContext();
            // The timeout is in seconds. The query below has 10^12 pairs and cannot finish within
            // one second, so the loop ends only through the timeout.
            sc.setQueryTimeout(1);
            result = conn.createExpression(sc).executeQuery("for $i in 1 to 1000000, $j in 1 to 1000000 return $i");
            try {
                while (result.next()) {
                    result.getInt();
                }
                fail();
            } catch (XQQueryException e) {
                // This is the code the engine gives a timed-out run.
                assertEquals("SYS0006", e.getErrorCode().getLocalPart());
                // The message must carry its detail rather than a null joined onto its text.
                assertFalse(e.getMessage().endsWith("null"));
            }
        } finally {
            conn.close();
        }
    }

    @Test
    public void recursiveFunctionReadsTheBoundAndGlobalValues() throws XQException {
        // the call runs as a routine, apart from the plan: it reads the values the statement bound,
        // and the global variable evaluated once per run
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // $g is built once per run, so `$r[self::g] is $g` holds; a second construction would
            // give a distinct node. The two b elements have two distinct parents, so the count is
            // 2. With n = 4 the expected output is "2 true 4 40".
            XQPreparedExpression expr = conn.prepareExpression(
                "declare variable $doc external; declare variable $n as xs:integer external;"
                + " declare variable $g := <g>{$n}</g>;"
                + " declare function local:f($k) { if ($k = 0) then ($doc/r/a/b, $g) else local:f($k - 1) };"
                + " let $r := local:f(2) return (count($r[self::b]/..), $r[self::g] is $g, string($g), $n * 10)");
            try {
                // Both $doc and $n are unbound, so executeQuery or next may raise the error. Both
                // calls are inside the try.
                expr.executeQuery().next();
                fail();
            } catch (XQQueryException e) {
                assertEquals("XPDY0002", e.getErrorCode().getLocalPart());
            }
            expr.bindDocument(new QName("doc"), "<r><a><b/></a><a><b/></a></r>", null, null);
            // n = 4, then n = 5, so string($g) must follow the new binding. A value kept from the
            // first run would fail the second.
            for (int n = 4; n <= 5; n++) {
                expr.bindInt(new QName("n"), n, null);
                XQResultSequence result = expr.executeQuery();
                StringBuilder sb = new StringBuilder();
                while (result.next()) {
                    // The separator goes only between items, so the output matches the expected
                    // string exactly.
                    sb.append(sb.length() > 0 ? " " : "").append(result.getItemAsString(null));
                }
                assertEquals("2 true " + n + " " + (n * 10), sb.toString());
            }
        } finally {
            conn.close();
        }
    }

    @Test
    public void routineBodyHandsItsValuesOn() throws XQException {
        // a sequential (scripting) body and a debugged one run as routines themselves: the functions
        // they call read the bound value and the global variable evaluated once
        String prolog = "declare variable $n as xs:integer external; declare variable $g := <g>{$n}</g>;"
            + " declare function local:f($k) { if ($k = 0) then ($n * 10, $g) else local:f($k - 1) };";
        // Each row is a data source property, set to "true", and a query body run with that
        // property on. Each body expects $r[1] = 4 * 10 = 40, then true and "4".
        String[][] runs = {
            {"http://xmlns.oracle.com/xdk/xquery/langfeature-scripting-extension",
             "block { declare $r := local:f(2); ($r[1], $r[2] is $g, string($g)); }"},
            {"http://xmlns.oracle.com/xdk/xquery/debug-mode",
             "let $r := local:f(2) return ($r[1], $r[2] is $g, string($g))"}};
        for (String[] run : runs) {
            OXQDataSource ds = new OXQDataSource();
            ds.setProperty(run[0], "true");
            XQConnection conn = ds.getConnection();
            try {
                XQPreparedExpression expr = conn.prepareExpression(prolog + run[1]);
                expr.bindInt(new QName("n"), 4, null);
                // The property name is the assertion message, so a failure names the mode that
                // broke.
                assertEquals(run[0], "40 true 4", expr.executeQuery().getSequenceAsString(null));
            } finally {
                conn.close();
            }
        }
    }

    /** an empty scrollable result is neither before first nor after last, however it is asked */
    @Test
    public void emptyScrollableResultStaysPut() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            XQStaticContext sc = conn.getStaticContext();
            sc.setScrollability(XQConstants.SCROLLTYPE_SCROLLABLE);
            XQResultSequence result = conn.createExpression(sc).executeQuery("()");
            // The || evaluates left to right and stops at the first true. So all three calls are
            // made, in this order, only while each returns false, and any true fails the test.
            assertFalse(result.isBeforeFirst() || result.next() || result.isAfterLast());
        } finally {
            conn.close();
        }
    }

    @Test
    public void documentBoundThroughDomOrSaxAsFromAString() throws Exception {
        // the namespaces in scope and the serialization are those of the String binding
        String xml = "<root xmlns='urn:d' xmlns:a='urn:a'><c3 xmlns:r='urn:r'><c4/><c5 xmlns=''/></c3></root>";
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // JAXP factories are not namespace-aware by default. Without this line, DOM and SAX would
        // give different namespaces in scope from the String parse.
        dbf.setNamespaceAware(true);
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // Each Source reads its own StringReader, because a reader can be consumed only once.
        Source[] sources = {new DOMSource(dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))),
            new SAXSource(spf.newSAXParser().getXMLReader(), new InputSource(new StringReader(xml)))};
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // The prefixes are sorted so the comparison does not depend on their order. c5
            // undeclares the default namespace, and its serialization must show that.
            XQPreparedExpression expr = conn.prepareExpression("declare namespace d='urn:d'; declare variable $v external;"
                + " (string-join(for $p in in-scope-prefixes($v//d:c3) order by $p return $p, ','), $v//d:c4, $v/*)");
            expr.bindDocument(new QName("v"), xml, null, null);
            // The String binding gives the reference output, and each DOM or SAX binding must
            // match it.
            String expected = expr.executeQuery().getSequenceAsString(null);
            for (Source source : sources) {
                expr.bindDocument(new QName("v"), source, null);
                assertEquals(expected, expr.executeQuery().getSequenceAsString(null));
            }

            // written to the JDK's identity handler, which takes no null prefix, namespace or type
            TransformerHandler handler = ((SAXTransformerFactory) SAXTransformerFactory.newInstance()).newTransformerHandler();
            StringWriter out = new StringWriter();
            handler.setResult(new StreamResult(out));
            conn.createExpression().executeQuery("<a xmlns='urn:d'><b xmlns='' c='1'/></a>").writeSequenceToSAX(handler);
            // endsWith leaves room for the XML declaration the identity transformer writes first.
            assertTrue(out.toString(), out.toString().endsWith("<a xmlns=\"urn:d\"><b xmlns=\"\" c=\"1\"/></a>"));
        } finally {
            conn.close();
        }
    }

    @Test
    public void itemsTypesAndCategoriesAsXQJAsks() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // an atomic value of a node item is an XQException
            for (String node : new String[] {"<a x='1'/>/@x", "comment{'c'}"}) {
                XQResultSequence result = conn.createExpression().executeQuery(node);
                assertTrue(result.next());
                try {
                    result.getAtomicValue();
                    fail(node);
                } catch (XQException e) {
                    // as for an element
                }
            }
            // getObject reads an xs:integer item of a forward-only result once
            XQResultSequence result = conn.createExpression().executeQuery("xs:integer(5)");
            assertTrue(result.next());
            result.getObject();
            try {
                result.getObject();
                fail();
            } catch (XQException e) {
                // already read
            }
            assertEquals("anySimpleType", conn.createAttributeType(new QName("x"),
                XQItemType.XQBASETYPE_ANYSIMPLETYPE).getTypeName().getLocalPart());
            // The static type of a mix of xs:integer and xs:string is still an atomic item kind.
            assertEquals(XQItemType.XQITEMKIND_ATOMIC,
                conn.prepareExpression("(1, 'a')").getStaticResultType().getItemType().getItemKind());
            XQPreparedExpression expr = conn.prepareExpression("declare variable $d external; delete node $d/x");
            // The expression category is vendor-only, so it is read through the view of the
            // prepared expression.
            assertEquals(2, ((OXQView.OXQViewAccessor) expr).getOXQView(OXQPreparedExpression.class).getExpressionCategory());
        } finally {
            conn.close();
        }
    }
}
