package oracle.xml.xquery.tests;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintStream;

import oracle.xml.xquery.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each query file prints its result, and an updating query run under the debugger (its input
     * at an end, so it runs on) applies its updates and its fn:put as without the debugger.
     */
    @Test
    public void everyFilePrintedAndUpdatesAppliedUnderTheDebugger() throws Exception {
        String doc = write("doc.xml", "<r><a>old</a></r>");
        File put = new File(tmp.getRoot(), "put.xml");
        String upd = write("upd.xq", "declare variable $doc external;\n"
            + "(replace value of node $doc/r/a with \"new\", fn:put($doc, \"" + put.getPath() + "\"))");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        InputStream stdin = System.in;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            XTest.main(new String[] { "-q", write("a.xq", "1 + 1"), write("b.xq", "\"b\"") });
            assertEquals("2b", out.toString("UTF-8"));
            System.setIn(new ByteArrayInputStream(new byte[0]));
            XTest.main(new String[] { "-q", "-Dhttp://xmlns.oracle.com/xdk/xquery/debug-mode=true",
                "doc=" + doc + ",document", upd });
        } finally {
            System.clearProperty("http://xmlns.oracle.com/xdk/xquery/debug-mode");
            System.setOut(stdout);
            System.setIn(stdin);
        }
        assertEquals("<r><a>new</a></r>", FileUtils.slurpFile(put));
    }

    private String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }
}
