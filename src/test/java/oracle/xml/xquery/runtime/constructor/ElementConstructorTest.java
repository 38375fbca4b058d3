package oracle.xml.xquery.runtime.constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class ElementConstructorTest {

    @Test
    public void attributesMustComeFirstAndBeUnique() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            assertEquals("<a b=\"1\" c=\"2\">x<d e=\"3\"/></a>", conn.prepareExpression(
                "<a b='1'>{attribute c {2}, 'x', <d e='3'/>}</a>").executeQuery().getSequenceAsString(null));
            assertError(conn, "<a>{<c/>, attribute b {1}}</a>", "XQTY0024");
            assertError(conn, "<a>{attribute b {1}, attribute b {2}}</a>", "XQDY0025");
        } finally {
            conn.close();
        }
    }

    private static void assertError(XQConnection conn, String query, String code) throws XQException {
        try {
            conn.prepareExpression(query).executeQuery().getSequenceAsString(null);
            fail(query);
        } catch (XQQueryException e) {
            assertEquals(code, e.getErrorCode().getLocalPart());
        }
    }
}
