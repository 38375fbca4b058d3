package oracle.xml.xquery.compiler;

import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class NodeConstructorTest {

    @Test
    public void computedNamesAndCopyNamespacesNoPreserve() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            assertEquals("<p:e a=\"1\" xmlns:p=\"urn:p\"/>", conn.prepareExpression(
                "declare namespace p = 'urn:p'; let $n := 'e', $a := <x>a</x> "
                + "return element {concat('p:', $n)} {attribute {$a} {1}}")
                .executeQuery().getSequenceAsString(null));
            assertEquals("<x><a><p:b xmlns:p=\"urn:p\"/></a></x>", conn.prepareExpression(
                "declare copy-namespaces no-preserve, inherit; <x>{<a xmlns:p='urn:p'><p:b/></a>}</x>")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }
}
