package oracle.xml.xquery.runtime.constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

/**
 * Computed attributes in element content: where they may appear, duplicates, and prefix clashes
 * with in-scope namespaces.
 */
public class ElementConstructorTest {

    @Test
    public void attributesMustComeFirstAndBeUnique() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // An attribute ahead of all other content joins the element's own attributes.
            assertEquals("<a b=\"1\" c=\"2\">x<d e=\"3\"/></a>", conn.prepareExpression(
                "<a b='1'>{attribute c {2}, 'x', <d e='3'/>}</a>").executeQuery().getSequenceAsString(null));
            // An attribute after a child element is refused with XQTY0024.
            assertError(conn, "<a>{<c/>, attribute b {1}}</a>", "XQTY0024");
            assertError(conn, "<a>{attribute b {1}, attribute b {2}}</a>", "XQDY0025");
        } finally {
            conn.close();
        }
    }

    @Test
    public void attributePrefixBoundToAnotherUriIsRenamed() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // Prefix p is bound to urn:one on the element, so the attribute's p in urn:two is
            // renamed p_1 and p_1 is declared.
            assertEquals("urn:one urn:two p_1:z p,p_1,xml", conn.prepareExpression(
                "let $e := <p:a xmlns:p='urn:one'>{attribute {QName('urn:two', 'p:z')} {'v'}}</p:a> "
                + "return (namespace-uri($e), namespace-uri($e/@*), name($e/@*), "
                + "string-join(for $p in in-scope-prefixes($e) order by $p return $p, ','))")
                .executeQuery().getSequenceAsString(null));
            // a copied attribute node, and two attributes of one prefix in two namespaces
            assertEquals("<p:a p_1:z=\"v\" xmlns:p_1=\"urn:two\" xmlns:p=\"urn:one\"/>"
                + "<a autogen_pfx:z=\"1\" autogen_pfx_1:y=\"2\" xmlns:autogen_pfx_1=\"urn:3\" xmlns:autogen_pfx=\"urn:2\"/>",
                conn.prepareExpression("declare copy-namespaces preserve, no-inherit; "
                + "<p:a xmlns:p='urn:one'>{<s xmlns:p='urn:two' p:z='v'/>/@*}</p:a>, "
                + "<a>{attribute {QName('urn:2', 'z')} {1}, attribute {QName('urn:3', 'y')} {2}}</a>")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }

    @Test
    public void copiedElementInheritsTheNewParentsNamespacesOnlyUnderInherit() throws XQException {
        String query = "let $n := <x:n xmlns:x='urn:x'><x:m/></x:n> "
            + "return (<a xmlns='urn:def'>{$n}</a>, in-scope-prefixes(<q:a xmlns:q='urn:q'>{$n}</q:a>/*))";
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // Under the default inherit mode the copy sees q from its new parent.
            assertEquals("<a xmlns=\"urn:def\"><x:n xmlns:x=\"urn:x\"><x:m/></x:n></a>xml x q",
                conn.prepareExpression(query).executeQuery().getSequenceAsString(null));
            XQStaticContext sctx = conn.getStaticContext();
            // With no-inherit the copy undeclares the parent's default namespace (xmlns="") and q
            // is no longer in scope.
            sctx.setCopyNamespacesModeInherit(XQConstants.COPY_NAMESPACES_MODE_NO_INHERIT);
            assertEquals("<a xmlns=\"urn:def\"><x:n xmlns=\"\" xmlns:x=\"urn:x\"><x:m/></x:n></a>xml x",
                conn.prepareExpression(query, sctx).executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }

    /**
     * Fails with the query text if the query runs; only the local part of the error code is
     * compared.
     */
    private static void assertError(XQConnection conn, String query, String code) throws XQException {
        try {
            conn.prepareExpression(query).executeQuery().getSequenceAsString(null);
            fail(query);
        } catch (XQQueryException e) {
            assertEquals(code, e.getErrorCode().getLocalPart());
        }
    }
}
