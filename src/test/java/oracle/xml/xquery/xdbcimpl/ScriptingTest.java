/*
 * Every statement is prepared on a new connection from DriverManager with the scripting extension
 * property set to true. Results are serialized into a string by Serializer. The tests cover a
 * scripting program, blocks and sequential functions, and external variables bound with setComplex
 * from token buffers. They also cover updates after a caught error and statement clones run on
 * parallel threads.
 */
package oracle.xml.xquery.xdbcimpl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.serialization.Serializer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.Connection;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;

import org.junit.Test;

/**
 * Queries of the scripting profile, run by the statement the connection picks for them (a
 * sequential body becomes a routine of the UVM).
 */
public class ScriptingTest {

    private static Connection connect() throws Exception {
        Properties props = new Properties();
        // Turning the scripting extension on in the connection properties lets statements from
        // prepare use block, set, exit returning and sequential functions.
        props.setProperty(Connection.LANGFEATURE_SCRIPTING_EXTENSION, "true");
        return DriverManager.getConnection(props);
    }

    private static PreparedStatement prepare(String query) throws Exception {
        return connect().prepareStatement(query);
    }

    /**
     * As the expected strings show, adjacent atomic values come out separated by a space ("caught
     * 0"), while an element right after a number does not ("2<r>...").
     */
    private static String run(PreparedStatement stmt) throws Exception {
        StringBuilder sb = new StringBuilder();
        new Serializer().serialize(stmt.execute(), sb);
        return sb.toString();
    }

    @Test
    public void scriptingProgramRunsItsStatements() throws Exception {
        StringBuilder sb = new StringBuilder();
        // prepareXQSEStatement takes a program of semicolon-terminated statements; the inserted a
        // is visible when $d is returned in the next statement.
        new Serializer().serialize(connect().prepareXQSEStatement(
            "declare $d := <r/>; insert node <a/> into $d; $d;").execute(), sb);
        assertEquals("<r><a/></r>", sb.toString());
    }

    /**
     * The first call inserts i 1 and returns 1, the second inserts i 2 and returns 2, so $c ends
     * as 2 and $d has both children in insertion order.
     */
    @Test
    public void statementsApplyTheirUpdatesInOrder() throws Exception {
        // each statement sees the updates of the ones before it, also inside a sequential
        // function that is given the node to update
        assertEquals("2<r><i>1</i><i>2</i></r>", run(prepare(
            "declare sequential function local:add($d as element(), $n) {"
            + " block { insert node <i>{$n}</i> into $d; exit returning count($d/i); } };"
            + " block { declare $d := <r/>; declare $c := local:add($d, 1);"
            + " set $c := local:add($d, 2); ($c, $d); }")));
    }

    @Test
    public void simpleQueryReadsItsExternalVariable() throws Exception {
        // not sequential: a plan, whose reference reads the variable of the scripting profile
        PreparedStatement stmt = prepare("declare variable $x external; $x + 1");
        // A token buffer with one integer token; its iterator is bound to $x, so 4 + 1 gives 5.
        TokenBuffer value = new TokenBuffer();
        value.add(BasicTokenFactory.INSTANCE.createInteger(4L));
        stmt.setComplex(BasicTokenFactory.INSTANCE.createQName("x"), value.iterator());
        assertEquals("5", run(stmt));
    }

    @Test
    public void boundDocumentIsUpdatedInPlace() throws Exception {
        // The bound value is the begin and end tokens of element a; the insert changes that bound
        // node, so returning $d shows a with its new child x.
        PreparedStatement stmt = prepare(
            "declare variable $d external; block { insert node <x/> into $d; $d; }");
        BasicTokenFactory tf = BasicTokenFactory.INSTANCE;
        TokenBuffer doc = new TokenBuffer();
        doc.add(tf.createBeginElement(tf.createQName("a"), null));
        doc.add(tf.createEndElement());
        stmt.setComplex(tf.createQName("d"), doc.iterator());
        assertEquals("<a><x/></a>", run(stmt));
    }

    @Test
    public void updatesAfterCatchTypedDocumentAndDocStayRight() throws Exception {
        // 1 div 0 raises while both inserts are still pending, and the catch sets the message;
        // count 0 shows the pending insert of a was not applied.
        assertEquals("caught 0", run(prepare("block { declare $d := document { <r/> }; declare $msg := ();"
            + " try { block { (insert node <a/> into $d/r, insert node <b>{1 div 0}</b> into $d/r); } }"
            + " catch * { set $msg := \"caught\" }; ($msg, count($d/r/*)); }")));
        // The declared type document-node(element(r)) must still allow the insert: r had a and now
        // has a and b, count 2.
        assertEquals("2", run(prepare("block { declare $d as document-node(element(r)) :="
            + " document { <r><a/></r> }; insert node <b/> into $d/r; count($d/r/*); }")));
        File f = File.createTempFile("stock", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<stock><p/></stock>");
        w.close();
        String doc = "doc(\"" + f.toURI() + "\")";
        // A second doc() call on the same URI must see the insert: the original p plus the new one
        // gives 2.
        assertEquals("2", run(prepare("block { declare $d := " + doc + "; insert node <p/> into $d/stock;"
            + " count(" + doc + "/stock/p); }")));
    }

    @Test
    public void clonesHandOnValuesOfTheirOwn() throws Exception {
        // the functions read the external and global values through variables of each clone's own
        // (a clone's clone too): clones run side by side never see each other's
        PreparedStatement stmt = prepare("declare variable $n as xs:integer external;"
            + " declare variable $g := <a>{$n}</a>;"
            + " declare function local:f($k) { if ($k = 0) then ($n, $g) else local:f($k - 1) };"
            + " block { declare $r := local:f(2); ($r[1], $r[2] is $g, $g); }");
        // One clone of stmt and one clone of a clone, so cloning twice is covered too.
        PreparedStatement[] clones = {stmt.cloneStatement(), stmt.cloneStatement().cloneStatement()};
        // Synchronized because both threads add to it; an empty list at the end means every run of
        // every clone gave its own expected value.
        final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
        Thread[] threads = new Thread[clones.length];
        for (int i = 0; i < clones.length; i++) {
            final PreparedStatement clone = clones[i];
            // Clone i gets n = i + 1, so each clone expects different output, e.g. "2
            // true<a>2</a>" for the second.
            final int n = i + 1;
            TokenBuffer value = new TokenBuffer();
            value.add(BasicTokenFactory.INSTANCE.createInteger(n));
            clone.setComplex(BasicTokenFactory.INSTANCE.createQName("n"), value.iterator());
            threads[i] = new Thread() {
                public void run() {
                    try {
                        for (int k = 0; k < 100; k++) {
                            String result = ScriptingTest.run(clone);
                            // local:f recurses twice and returns $n and $g; "$r[2] is $g" is true
                            // only if the function and the block see the same node of this clone.
                            if (!result.equals(n + " true<a>" + n + "</a>"))
                                wrong.add(result);
                        }
                    } catch (Exception e) {
                        // Exceptions are recorded, not thrown, because an exception inside a
                        // thread would not fail the test.
                        wrong.add(e.toString());
                    }
                }
            };
            threads[i].start();
        }
        // Joining first makes sure all 200 runs, 100 per clone, are done before the list is
        // checked.
        for (Thread t : threads)
            t.join();
        assertEquals(Collections.emptyList(), wrong);
        // the clone of a bound plan keeps the value, for the functions too
        stmt = prepare("declare variable $n external; declare function local:f() { $n }; (local:f(), $n)");
        TokenBuffer seven = new TokenBuffer();
        seven.add(BasicTokenFactory.INSTANCE.createInteger(7));
        stmt.setComplex(BasicTokenFactory.INSTANCE.createQName("n"), seven.iterator());
        // 7 is bound before cloning; the clone must report it both through local:f and directly.
        assertEquals("7 7", run(stmt.cloneStatement()));
    }
}
