package oracle.xml.xquery.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import oracle.xml.xquery.util.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XTest as its users run it: options, external variables and query files on the command line.
 */
public class XTestTest {

    /** Runs XTest here: what it printed on standard output and on standard error. */
    private static String[] xtest(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // Autoflushing UTF-8 streams, decoded the same way when the output is returned.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        System.setErr(new PrintStream(err, true, "UTF-8"));
        try {
            XTest.main(args);
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
            // the -D options are system properties: they must not reach the next run
            for (String a : args) {
                if (a.startsWith("-D")) {
                    // The property name runs from after -D up to '=' or the end, so
                    // "-Doutput.dir=/x" clears "output.dir".
                    System.clearProperty(a.substring(2, a.indexOf('=') < 0 ? a.length() : a.indexOf('=')));
                }
            }
        }
        return new String[] { out.toString("UTF-8"), err.toString("UTF-8") };
    }

    /**
     * Runs XTest under the debugger in a process of its own (the debugger takes standard input
     * when its class is loaded), with the commands given piped in: what it printed.
     */
    private static String debug(String commands, String... args) throws Exception {
        // Uses the same java and class path as this run, always quiet and in debug mode.
        List<String> command = new ArrayList<String>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            XTest.class.getName(), "-q", "-Dhttp://xmlns.oracle.com/xdk/xquery/debug-mode=true"));
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so the returned text holds both.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        OutputStream in = p.getOutputStream();
        in.write(commands.getBytes("UTF-8"));
        // Closing standard input gives the debugger an end of input after the commands.
        in.close();
        // "\\A" reads the whole output as one token. It is read before waitFor so that a full pipe
        // cannot block the child. Output that is empty makes next() throw.
        String printed = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // The exit code must be 0, with the output as the failure message.
        assertEquals(printed, 0, p.waitFor());
        return printed;
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String write(String name, String text) throws Exception {
        File f = new File(tmp.getRoot(), name);
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.getPath();
    }

    /**
     * The FLWOR example of the README: connection through the driver manager, prepare, a document
     * bound to the external variable from the command line, execute, serialize.
     */
    @Test
    public void flworOverBoundDocument() throws Exception {
        assertEquals("<cheap>"
            + "<book year=\"1999\">Advanced Programming in the Unix Environment</book>"
            + "<book year=\"2000\">Data on the Web</book>"
            + "<book year=\"2003\">XQuery from the Experts</book>"
            + "</cheap>", xtest("-q", "doc=examples/books.xml,document", "examples/flwor.xq")[0]);
    }

    /** -Daudit: the audit event of the run carries its evaluation time. */
    @Test
    public void auditEventRecordsTheEvaluationTime() throws Exception {
        // With n = 4 the query prints the squares 1 4 9 16. The audit event goes to standard
        // error.
        String[] printed = xtest("-q", "-Daudit", "n=4,xs:integer", "examples/external.xq");
        assertEquals("1 4 9 16", printed[0]);
        assertTrue(printed[1], printed[1].matches(
            "(?s).*<property name=\"query/performance/evaltime\">\\d+</property>.*"));
    }

    /** -Dexpr shows the optimized expression, -Dplan.runtime and -DxmlPlan.runtime its iterators. */
    @Test
    public void planDisplayShowsTheOperatorsOfTheQuery() throws Exception {
        // The expression goes to standard error. The plans go to standard output, ahead of the
        // result.
        String expr = xtest("-q", "-Dexpr", "n=4,xs:integer", "examples/external.xq")[1];
        assertTrue(expr, expr.contains("op:to(") && expr.contains("ora-op:integer-multiply("));
        String plan = xtest("-q", "-Dplan.runtime", "n=4,xs:integer", "examples/external.xq")[0];
        assertTrue(plan, plan.contains("class = \"oracle.xml.xquery.runtime.sequences.To\"")
                   && plan.contains("class = \"oracle.xml.xquery.runtime.numeric.arithmetic.IntegerMul\"")
                   && plan.endsWith("1 4 9 16"));
        String xmlPlan = xtest("-q", "-DxmlPlan.runtime", "n=4,xs:integer", "examples/external.xq")[0];
        assertTrue(xmlPlan, xmlPlan.contains("<class>oracle.xml.xquery.runtime.sequences.To</class>")
                   && xmlPlan.contains("<class>oracle.xml.xquery.runtime.numeric.arithmetic.IntegerMul</class>"));
    }

    /** -Doutput.dir: the result lands in a file named after the query, not on standard output. */
    @Test
    public void outputDirHoldsTheResult() throws Exception {
        // Nothing reaches standard output, and external.xq writes external.xml.
        assertEquals("", xtest("-q", "-Doutput.dir=" + tmp.getRoot(), "n=4,xs:integer", "examples/external.xq")[0]);
        assertEquals("1 4 9 16", FileUtils.slurpFile(new File(tmp.getRoot(), "external.xml")));
    }

    /**
     * The debugger, with its commands piped in as the README shows: a step to the last line,
     * there `set $x 41`, then `run`; the query ends with the value set.
     */
    @Test
    public void debuggerSetChangesTheResult() throws Exception {
        // The empty first line steps to the last line, so $x + 1 gives 41 + 1 = 42.
        String printed = debug("\nset $x 41\nrun\n", write("dbg.xq", "let $x := 1\nreturn\n  $x + 1\n"));
        assertTrue(printed, printed.endsWith("[ type '?' for options ]\n42"));
    }

    /**
     * Each query file prints its result, and an updating query run under the debugger (its input
     * at an end, so it runs on) applies its updates and its fn:put as without the debugger.
     */
    @Test
    public void everyFilePrintedAndUpdatesAppliedUnderTheDebugger() throws Exception {
        // The two results are printed with no separator: "2" then "b".
        assertEquals("2b", xtest("-q", write("a.xq", "1 + 1"), write("b.xq", "\"b\""))[0]);
        String doc = write("doc.xml", "<r><a>old</a></r>");
        File put = new File(tmp.getRoot(), "put.xml");
        // With no commands the debugger meets end of input at once and runs on.
        debug("", "doc=" + doc + ",document", write("upd.xq", "declare variable $doc external;\n"
            + "(replace value of node $doc/r/a with \"new\", fn:put($doc, \"" + put.getPath() + "\"))"));
        assertEquals("<r><a>new</a></r>", FileUtils.slurpFile(put));
    }
}
