/*
 * Integration tests for XQJ connections that a database-backed OXQDDataSource opens. Each test
 * gets a fresh data source from dataSource(), opens a connection, binds external variables or the
 * context item, runs the query and compares the items it reads back. The connection is closed in a
 * finally block. One test also opens a local OXQDataSource connection, and the last test checks
 * that a connection attempt with a missing port or database name fails with a fixed message.
 */
package oracle.xml.xquery.xqjdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMResult;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.xqjimpl.OXQDConnection;

import org.junit.Test;
import org.w3c.dom.Element;

public class OXQDDataSourceTest {

    /**
     * Builds a new, fully configured data source on each call, so a test can change or clear a
     * property (login timeout, port, database name, credentials) without affecting other tests.
     */
    private static OXQDDataSource dataSource() throws XQException {
        OXQDDataSource ds = new OXQDDataSource();
        ds.setProperty("driver", "jdbc:xqdb:thin");
        ds.setProperty("dbusername", "scott");
        ds.setProperty("dbpassword", "tiger");
        ds.setProperty("dbserver", "localhost");
        ds.setProperty("dbport", "6000");
        ds.setProperty("dbname", "xq");
        return ds;
    }

    @Test
    public void runsQueryInDatabaseWithBoundStringAndInteger() throws XQException {
        XQConnection conn = dataSource().getConnection();
        try {
            XQPreparedExpression expr = conn.prepareExpression(
                "declare variable $name external; declare variable $n external; "
                + "for $i in 1 to $n return concat($name, '-', $i * 10)");
            // The '<' in the value shows that a bound string is passed as text, not parsed as
            // markup.
            expr.bindString(new QName("name"), "a<b", null);
            expr.bindInt(new QName("n"), 3, null);
            XQResultSequence result = expr.executeQuery();
            List<String> items = new ArrayList<String>();
            while (result.next())
                items.add(result.getAtomicValue());
            // With $n = 3 the loop yields 10, 20 and 30, each appended to the bound string after a
            // dash.
            assertEquals(Arrays.asList("a<b-10", "a<b-20", "a<b-30"), items);
        } finally {
            conn.close();
        }
    }

    @Test
    public void reboundVariableRunsWithItsNewValueAndResultKeepsItsType() throws XQException {
        XQConnection conn = dataSource().getConnection();
        try {
            // The xs:int cast fixes the result type, so the later run can be checked for
            // XQBASETYPE_INT as well as its value.
            XQPreparedExpression expr = conn.prepareExpression("declare variable $n external; xs:int($n * 7)");
            expr.bindInt(new QName("n"), 1, null);
            XQResultSequence result = expr.executeQuery();
            result.next();
            assertEquals("7", result.getAtomicValue());
            // Rebinding on the same prepared expression replaces the earlier value: 6 * 7 gives 42
            // on the next run.
            expr.bindInt(new QName("n"), 6, null);
            result = expr.executeQuery();
            result.next();
            assertEquals(XQItemType.XQBASETYPE_INT, result.getItemType().getBaseType());
            assertEquals(42, result.getInt());
        } finally {
            conn.close();
        }
    }

    @Test
    public void datesWithoutTimezoneStayWithoutAndTimeoutsAreKept() throws XQException {
        OXQDDataSource ds = dataSource();
        ds.setLoginTimeout(7);
        XQConnection conn = ds.getConnection();
        try {
            XQItemType date = conn.createAtomicType(XQItemType.XQBASETYPE_DATE);
            XQItem day = conn.createItemFromAtomicValue("2024-01-31", date);
            XQSequence seq = conn.createSequence(Arrays.asList(day).iterator());
            seq.next();
            // A date made without a timezone must print with no zone suffix, both from the item
            // and from the sequence built around it.
            assertEquals("2024-01-31 2024-01-31", day.getXMLGregorianCalendarValue() + " " + seq.getObject());
            XQPreparedExpression expr = conn.prepareExpression("declare variable $d external; declare variable $s "
                + "external; (string($d), count(timezone-from-date($d)), for $x in $s return string($x))");
            expr.bindAtomicValue(new QName("d"), "2024-01-31", date);
            expr.bindSequence(new QName("s"), conn.createSequence(Arrays.asList(day,
                conn.createItemFromAtomicValue("10:00:00", conn.createAtomicType(XQItemType.XQBASETYPE_TIME)))
                .iterator()));
            XQResultSequence result = expr.executeQuery();
            List<String> items = new ArrayList<String>();
            while (result.next())
                items.add(result.getAtomicValue());
            // count(timezone-from-date($d)) is 0 because a date without a timezone gives an empty
            // sequence. The bound sequence then returns its date and its time in order.
            assertEquals(Arrays.asList("2024-01-31", "0", "2024-01-31", "10:00:00"), items);
            XQStaticContext context = conn.getStaticContext();
            context.setQueryTimeout(5);
            assertEquals("7 5", ds.getLoginTimeout() + " " + context.getQueryTimeout());
        } finally {
            conn.close();
        }
    }

    /**
     * Reads the sequence to its end, appending each item's string form and a ';'. An empty
     * sequence gives "". Because it consumes the sequence, each call needs a fresh result.
     */
    private static String items(XQSequence seq) throws XQException {
        String text = "";
        while (seq.next())
            text += seq.getItemAsString(null) + ";";
        return text;
    }

    @Test
    public void preparedBindsRerunAndResultsKeepWhitespaceUntypedAndEmptyPosition() throws XQException {
        XQConnection conn = dataSource().getConnection();
        XQConnection engine = new OXQDataSource().getConnection();
        try {
            XQPreparedExpression expr = conn.prepareExpression("declare variable $s external; (count($s), sum($s))");
            expr.bindSequence(new QName("s"), conn.createSequence(Arrays.asList(conn.createItemFromInt(10, null),
                conn.createItemFromInt(20, null), conn.createItemFromInt(30, null)).iterator()));
            // Running the same prepared expression twice with the same binding must give count 3
            // and sum 60 both times, so the bound sequence is not used up by the first run.
            assertEquals("3;60;3;60;", items(expr.executeQuery()) + items(expr.executeQuery()));
            XQExpression plain = conn.createExpression();
            // On a plain XQExpression the binding is made before the query text exists. Both later
            // queries declare $s and see (1, 2): sum 3, then count 2.
            plain.bindSequence(new QName("s"), conn.createExpression().executeQuery("(1, 2)"));
            assertEquals("3;2;", items(plain.executeQuery("declare variable $s external; sum($s)"))
                + items(plain.executeQuery("declare variable $s external; count($s)")));
            expr = conn.prepareExpression(". * 2");
            // The context item is bound like a variable; 7 * 2 gives "14;".
            expr.bindSequence(XQConstants.CONTEXT_ITEM,
                conn.createSequence(Arrays.asList(conn.createItemFromInt(7, null)).iterator()));
            assertEquals("14;", items(expr.executeQuery()));
            // Whitespace-only text built from string literals must survive serialization, both in
            // an element and inside a document node.
            assertEquals("<a> </a>;<a>  <b/></a>;", items(conn.createExpression()
                .executeQuery("<a>{' '}</a>, document{<a>{'  '}<b/></a>}")));
            XQResultSequence result = conn.createExpression().executeQuery("data(<a x='v'/>/@x)");
            result.next();
            // An attribute value taken with data() and an item built as xs:untypedAtomic must both
            // come back as plain strings from getObject.
            assertEquals("v w", result.getObject() + " " + conn.createItemFromAtomicValue("w",
                conn.createAtomicType(XQItemType.XQBASETYPE_UNTYPEDATOMIC)).getObject());
            XQStaticContext context = conn.getStaticContext();
            context.setScrollability(XQConstants.SCROLLTYPE_SCROLLABLE);
            result = conn.createExpression(context).executeQuery("()");
            // For an empty scrollable result, every position check stays false and getPosition
            // stays 0, both before and after next().
            assertEquals("false 0 false false 0", result.isBeforeFirst() + " " + result.getPosition() + " "
                + result.next() + " " + result.isAfterLast() + " " + result.getPosition());
            // Uses the local engine connection. Serializing a bare attribute node raises an
            // XQQueryException, whose code is captured; the next item must still be readable as
            // attribute y.
            result = engine.createExpression().executeQuery("<a x='1 &amp; 2' y='b'/>/@*");
            result.next();
            String code = "";
            try {
                result.getItemAsString(null);
            } catch (XQQueryException e) {
                code = e.getErrorCode().getLocalPart();
            }
            result.next();
            assertEquals("SENR0001 y", code + " " + result.getItemType().getNodeName().getLocalPart());
        } finally {
            engine.close();
            conn.close();
        }
    }

    @Test
    public void boundNodeStaysInTheCallersDocument() throws XQException {
        XQConnection conn = dataSource().getConnection();
        try {
            XMLDocument doc = new XMLDocument();
            Element a = (Element) doc.appendChild(doc.createElement("a"));
            Element b = (Element) a.appendChild(doc.createElement("b"));
            XQPreparedExpression expr = conn.prepareExpression("declare variable $b external; name($b)");
            expr.bindNode(new QName("b"), b, null);
            // After binding and running, the bound element b must still have a as its parent in
            // the caller's DOM document.
            assertEquals("b; a", items(expr.executeQuery()) + " " + b.getParentNode().getNodeName());
        } finally {
            conn.close();
        }
    }

    @Test
    public void queryErrorInDatabaseKeepsItsCode() throws XQException {
        XQConnection conn = dataSource().getConnection();
        try {
            // The error may surface at executeQuery or at the first next(); either way it lands in
            // the catch, so fail is reached only if no error occurs.
            XQResultSequence result = conn.createExpression().executeQuery("1 idiv 0");
            result.next();
            fail("division by zero");
        } catch (XQQueryException e) {
            // The error code must keep the standard XQuery error namespace, not only its local
            // part.
            assertEquals(new QName("http://www.w3.org/2005/xqt-errors", "FOAR0001"), e.getErrorCode());
        } finally {
            conn.close();
        }
    }

    @Test
    public void streamsDurationsAndCredentialsOverDatabaseConnection() throws Exception {
        OXQDDataSource ds = dataSource();
        // The stored user name and password are cleared, so the connection can only succeed with
        // the credentials passed to getConnection.
        ds.setDBUserName(null);
        ds.setDBPassword(null);
        XQConnection conn = ds.getConnection("scott", "tiger");
        try {
            XMLStreamReader reader = conn.createExpression().executeQuery("(10, 20)").getSequenceAsStream();
            StringBuilder events = new StringBuilder(reader.getEventType() + " ");
            while (reader.hasNext())
                events.append(reader.next()).append(reader.isCharacters() ? reader.getText() : "").append(' ');
            // StAX event 7 is START_DOCUMENT, 4 is CHARACTERS and 8 is END_DOCUMENT. The two
            // integers come out as one text event "10 20", so the string reads "7 ", "4" + "10 20"
            // + " ", then "8 ".
            assertEquals("7 410 20 8 ", events.toString());
            DOMResult dom = new DOMResult();
            conn.createItemFromInt(7, null).writeItemToResult(dom);
            assertEquals("7", dom.getNode().getTextContent());
            XQResultSequence result = conn.createExpression().executeQuery("xs:dayTimeDuration('PT1000H')");
            result.next();
            XQItemType dayTime = conn.createAtomicType(XQItemType.XQBASETYPE_DAYTIMEDURATION);
            // 1000 hours is 41 days plus 16 hours (41 * 24 = 984), so the result is normalized to
            // P41DT16H. P31D stays in days and is not turned into months.
            assertEquals("P41DT16H P31D", result.getObject() + " "
                + conn.createItemFromAtomicValue("P31D", dayTime).getObject());
            XQItem item = conn.createItemFromObject(DatatypeFactory.newInstance().newDuration("PT1.5S"), null);
            // A javax Duration with only a seconds part is typed as xs:dayTimeDuration when no
            // type is given.
            assertEquals(XQItemType.XQBASETYPE_DAYTIMEDURATION, item.getItemType().getBaseType());
        } finally {
            conn.close();
        }
    }

    @Test
    public void missingConnectionPropertyIsReported() throws XQException {
        // Both broken data sources must fail with this same message, whichever property is
        // missing.
        String expected = OXQDConnection.getMesg().getMessage0("XQJ-0740");
        OXQDDataSource noPort = dataSource();
        noPort.setDBPort(null);
        OXQDDataSource noDatabase = dataSource();
        noDatabase.setDBName(null);
        for (OXQDDataSource ds : new OXQDDataSource[] { noPort, noDatabase }) {
            try {
                ds.getConnection();
                fail("connected without all properties");
            } catch (XQException e) {
                assertEquals(expected, e.getMessage());
            }
        }
    }
}
