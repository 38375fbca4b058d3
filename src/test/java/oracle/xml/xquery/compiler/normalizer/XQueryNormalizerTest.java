/*
 * Checks that treat as is enforced: an operand of the required type passes through unchanged,
 * while a mismatching item raises XPDY0050.
 */
package oracle.xml.xquery.compiler.normalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class XQueryNormalizerTest {

    @Test
    public void treatChecksTheOperandType() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            XQSequence s = conn.prepareExpression("(1 treat as xs:integer) + 1").executeQuery();
            s.next();
            assertEquals(2, s.getInt());
            // Both preparation and execution are inside the try, and the expected dynamic error is
            // raised for the item 'a', not for 1.
            try {
                conn.prepareExpression("for $x in (1, 'a') return $x treat as xs:integer")
                    .executeQuery().getSequenceAsString(null);
                fail();
            } catch (XQQueryException e) {
                assertEquals("XPDY0050", e.getErrorCode().getLocalPart());
            }
        } finally {
            conn.close();
        }
    }
}
