package oracle.xml.xquery.tests;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * XTest on the FLWOR example of the README: connection through the driver manager, prepare,
 * a document bound to the external variable from the command line, execute, serialize.
 */
public class XTestTest {

    @Test
    public void flworOverBoundDocument() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            XTest.main(new String[] { "-q", "doc=examples/books.xml,document", "examples/flwor.xq" });
        } finally {
            System.setOut(stdout);
        }
        assertEquals("<cheap>"
            + "<book year=\"1999\">Advanced Programming in the Unix Environment</book>"
            + "<book year=\"2000\">Data on the Web</book>"
            + "<book year=\"2003\">XQuery from the Experts</book>"
            + "</cheap>", out.toString("UTF-8"));
    }
}
