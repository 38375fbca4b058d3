package oracle.xml.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequenceType;

import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The XQJ example of the README: a data source, a connection, a prepared expression with bound
 * variables, results read as strings and as DOM nodes.
 */
public class XQJExampleTest {

    private static final String QUERY =
        "declare variable $doc external; "
        + "declare variable $max external; "
        + "for $b in $doc//book[price <= $max] order by $b/title "
        + "return <cheap>{ $b/title/text() }</cheap>";

    private static final String BOOKS =
        "<books><book><title>B</title><price>10</price></book>"
        + "<book><title>A</title><price>25</price></book>"
        + "<book><title>C</title><price>40</price></book></books>";

    @Test
    public void preparedExpressionWithBoundVariables() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            XQPreparedExpression expr = conn.prepareExpression(QUERY);
            expr.bindDocument(new QName("doc"), BOOKS, null, null);
            // A max of 30 keeps A (25) and B (10) but not C (40). Ordering by title puts A before
            // B, though B comes first in the document.
            expr.bindInt(new QName("max"), 30, null);

            XQResultSequence result = expr.executeQuery();
            assertTrue(result.next());
            assertEquals("<cheap>A</cheap>", result.getItemAsString(null));
            assertTrue(result.next());
            assertEquals("<cheap>B</cheap>", result.getItemAsString(null));
            assertFalse(result.next());
            result.close();

            // the bindings hold for the next execution; an item is read as a DOM node
            result = expr.executeQuery();
            assertTrue(result.next());
            Element first = (Element) result.getNode();
            assertEquals("cheap", first.getLocalName());
            assertEquals("A", first.getTextContent());
            result.close();

            // a new binding replaces the old one
            expr.bindInt(new QName("max"), 5, null);
            result = expr.executeQuery();
            assertFalse(result.next());
            result.close();
            expr.close();
            assertTrue(expr.isClosed());
        } finally {
            conn.close();
        }
        assertTrue(conn.isClosed());
    }

    @Test
    public void errorsAreReportedWithTheirCodes() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // a syntax error, with its code and place
            try {
                conn.prepareExpression("for $x in (1, 2) retrun $x");
                fail();
            } catch (XQQueryException e) {
                assertEquals("XPST0003", e.getErrorCode().getLocalPart());
                assertEquals(1, e.getLineNumber());
            }

            XQPreparedExpression expr = conn.prepareExpression(QUERY);
            // only declared variables can be bound
            try {
                expr.bindInt(new QName("undeclared"), 1, null);
                fail();
            } catch (XQException e) {
                assertEquals("XQJ-0750", e.getVendorCode());
            }
            // a value that does not fit the type asked for is refused when it is bound
            XQItemType intType = conn.createAtomicType(XQItemType.XQBASETYPE_INT);
            try {
                // "thirty" is no lexical int.
                expr.bindAtomicValue(new QName("max"), "thirty", intType);
                fail();
            } catch (XQException e) {
                assertTrue(e.getVendorCode() != null);
            }
            // a variable the query uses must be bound before it runs
            try {
                // The failed bind left $max unbound and $doc was never bound on this expression,
                // so running raises XPDY0002.
                expr.executeQuery();
                fail();
            } catch (XQQueryException e) {
                assertEquals("XPDY0002", e.getErrorCode().getLocalPart());
            }

            // types: no atomic type of base xs:untyped, no sequence type without an item type
            try {
                conn.createAtomicType(XQItemType.XQBASETYPE_UNTYPED);
                fail();
            } catch (XQException e) {
                assertEquals("XQJ-0657", e.getVendorCode());
            }
            try {
                // The item type is null.
                conn.createSequenceType(null, XQSequenceType.OCC_ONE_OR_MORE);
                fail();
            } catch (XQException e) {
                assertEquals("XQJ-0686", e.getVendorCode());
            }

            expr.close();
            // a closed expression refuses to run
            try {
                expr.executeQuery();
                fail();
            } catch (XQException e) {
                assertEquals("XQJ-0618", e.getVendorCode());
            }
        } finally {
            conn.close();
        }
        // a closed connection makes nothing
        try {
            // The connection was closed in the finally block above.
            conn.prepareExpression("1");
            fail();
        } catch (XQException e) {
            assertEquals("XQJ-0617", e.getVendorCode());
        }
    }
}
