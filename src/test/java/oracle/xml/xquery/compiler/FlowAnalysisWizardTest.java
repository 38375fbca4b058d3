package oracle.xml.xquery.compiler;

import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class FlowAnalysisWizardTest {

    /** A node a (recursive, not inlined) function returns from its argument keeps its parent. */
    @Test
    public void argumentNodesThroughAUserFunction() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            assertEquals("1 true", conn.prepareExpression(
                "declare function local:f($n, $k) { if ($k = 0) then $n else local:f($n, $k - 1) };"
                + " let $a := <a><b/></a> return (count(local:f($a/b, 2)/..), local:f($a/b, 2)/.. is $a)")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }
}
