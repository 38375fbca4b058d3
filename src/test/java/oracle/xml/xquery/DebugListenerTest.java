package oracle.xml.xquery;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStackTraceElement;
import javax.xml.xquery.XQStackTraceVariable;

import org.junit.Test;

/**
 * A query run in debug mode through XQJ: the listener is told of each function entered and left
 * and stops on a line (a break point), where it reads and changes the variables of the frame. The
 * function reads a global variable.
 */
public class DebugListenerTest {

    private static final String QUERY =
        "declare variable $one := 1;\n"
        + "declare function local:fact($n as xs:integer) as xs:integer {\n"
        + "  if ($n le $one) then 1 else $n * local:fact($n - 1)\n"
        + "};\n"
        + "<r>{ local:fact(3) }</r>";

    @Test
    public void breakPointInARecursiveFunction() throws XQException {
        final List<String> events = new ArrayList<String>();
        OXQDebugListener listener = new OXQDebugListener() {
            public void enter(XQStackTraceElement e) {
                events.add("enter " + name(e));
            }
            public void exit(XQStackTraceElement e) {
                events.add("exit " + name(e));
            }
            public void step(XQStackTraceElement e) throws XQException {
                if (e.getLineNumber() != 3)
                    return;
                // break point on line 3: $n of this call; the outermost call gets $n = 4
                for (XQStackTraceVariable v : e.getVariables()) {
                    if (v.getQName().equals(new QName("n"))) {
                        events.add("$n=" + v.getValue());
                        // The list holds 3 entries only right after the first $n is recorded
                        // (enter main, enter fact, $n=3); later entries make it 5, 7 and 9, so the
                        // rebinding happens once.
                        if (events.size() == 3) {
                            // A separate connection is used only to build the replacement sequence
                            // holding 4, and it is closed straight after.
                            XQConnection c = new OXQDataSource().getConnection();
                            OXQView.getStackTraceVariable(v).setValueSequence(c.createSequence(
                                c.prepareExpression("4").executeQuery()));
                            c.close();
                        }
                    }
                }
            }
        };

        OXQDataSource ds = new OXQDataSource();
        ds.setProperty("http://xmlns.oracle.com/xdk/xquery/debug-mode", "true");
        XQConnection conn = ds.getConnection();
        try {
            XQPreparedExpression expr = conn.prepareExpression(QUERY);
            ((OXQView.OXQViewAccessor) expr).getOXQView(OXQPreparedExpression.class)
                .setDebugListener(listener);
            XQResultSequence result = expr.executeQuery();
            assertEquals("<r>24</r>", result.getSequenceAsString(null));
        } finally {
            conn.close();
        }
        // Four fact calls: the rebound outer one, then $n = 3, 2 and 1; the last meets $one as its
        // base case, so the four exits unwind before main's.
        assertEquals("[enter main, enter fact, $n=3, enter fact, $n=3, enter fact, $n=2, enter fact, $n=1, "
            + "exit fact, exit fact, exit fact, exit fact, exit main]", events.toString());
    }

    private static String name(XQStackTraceElement e) {
        // The main module has no function QName, so it is reported as main.
        return e.getFunctionQName() == null ? "main" : e.getFunctionQName().getLocalPart();
    }
}
