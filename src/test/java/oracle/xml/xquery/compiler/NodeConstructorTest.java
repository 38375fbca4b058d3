/*
 * Runs constructor queries through an XQJ connection and compares their serialized results with
 * expected strings, covering computed names, copy-namespaces and namespace declarations on direct
 * constructors. Each test closes its connection in a finally block, so a failing assertion does
 * not leave it open.
 */
package oracle.xml.xquery.compiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class NodeConstructorTest {

    @Test
    public void computedNamesAndCopyNamespacesNoPreserve() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // The computed name "p:" plus "e" resolves through the prolog's prefix p, and the
            // attribute name comes from atomizing <x>a</x> to "a".
            assertEquals("<p:e a=\"1\" xmlns:p=\"urn:p\"/>", conn.prepareExpression(
                "declare namespace p = 'urn:p'; let $n := 'e', $a := <x>a</x> "
                + "return element {concat('p:', $n)} {attribute {$a} {1}}")
                .executeQuery().getSequenceAsString(null));
            // Under no-preserve, <a> loses the prefix p it does not use, while p:b, which does use
            // it, still declares it.
            assertEquals("<x><a><p:b xmlns:p=\"urn:p\"/></a></x>", conn.prepareExpression(
                "declare copy-namespaces no-preserve, inherit; <x>{<a xmlns:p='urn:p'><p:b/></a>}</x>")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }

    @Test
    public void directConstructorNamespaceDeclarations() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // the prolog's default element namespace, used by r's name, is inherited by x:y
            assertEquals("<r xmlns=\"urn:d\"><x:y xmlns:x=\"urn:x\"><z/></x:y></r>", conn.prepareExpression(
                "declare default element namespace 'urn:d'; <r><x:y xmlns:x='urn:x'><z/></x:y></r>")
                .executeQuery().getSequenceAsString(null));
            // Each pair is a query and the code its preparation must raise; a repeated prefix or a
            // repeated default namespace gives XQST0071, and a prefix bound to an empty URI gives
            // XQST0085.
            String[][] errors = { { "<a xmlns:p='urn:a' xmlns:p='urn:b'/>", "XQST0071" },
                { "<a xmlns='urn:a' xmlns='urn:b'/>", "XQST0071" }, { "<a xmlns:p=''/>", "XQST0085" } };
            for (String[] e : errors) {
                try {
                    // Only preparation is attempted, so each of these errors must be raised at
                    // compile time.
                    conn.prepareExpression(e[0]);
                    fail(e[0]);
                } catch (XQQueryException x) {
                    assertEquals(e[0], e[1], x.getErrorCode().getLocalPart());
                }
            }
        } finally {
            conn.close();
        }
    }
}
