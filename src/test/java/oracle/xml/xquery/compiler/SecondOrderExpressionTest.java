/*
 * Runs a recursive function whose body is a FLWOR. The expected "b c d" shows that names come out
 * depth first, with each child's name before its descendants' names.
 */
package oracle.xml.xquery.compiler;

import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class SecondOrderExpressionTest {

    /** A recursive function whose body is a FLWOR runs as a routine. */
    @Test
    public void functionBodyThatIsAFlwor() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            assertEquals("b c d", conn.prepareExpression(
                "declare function local:names($n as node()) { for $c in $n/* return (name($c), local:names($c)) };"
                + " local:names(<a><b><c/></b><d/></a>)").executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }
}
