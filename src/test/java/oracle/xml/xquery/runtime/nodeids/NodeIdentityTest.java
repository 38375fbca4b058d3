package oracle.xml.xquery.runtime.nodeids;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.run;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

/**
 * Node identity and document order, through queries: the ids the optimizer has generated for
 * constructed and parsed nodes decide is, <<, paths and the set operators.
 */
public class NodeIdentityTest {

    @Test
    public void constructedNodesInDocumentOrder() throws Exception {
        // Worked: i[3] and i[1] by union count 2; a path sorts (i3, i1) to 1,3; a path drops the
        // duplicate, leaving 1; a union with () still sorts to 1,3; except removes i[1] and the
        // duplicates, leaving 2,3.
        assertEquals("true 2 true false 1,3 1 1,3 2,3", run(
            "let $n := <a/> let $d := <r><i n='1'/><i n='2'/><i n='3' k='3'/></r> return ("
            + " $n is $n, count($d//i[@k] | $d/i[1]), $d/i[2] << $d/i[3], $d/i[3] << $d/i[2],"
            + " string-join(($d/i[3], $d/i[1])/./string(@n), ','), count(($d/i[1], $d/i[1])/.),"
            + " string-join(for $i in ($d/i[3], $d/i[1]) | () return string($i/@n), ','),"
            + " string-join(for $i in ($d/i, $d/i) except $d/i[1] return string($i/@n), ','))"));
    }

    @Test
    public void functionParametersKeepTheCallersNodes() throws Exception {
        // inlined and recursive (called) functions alike
        assertEquals("true true true 1 1", run(
            "declare function local:same($a, $b) { $a is $b };"
            + " declare function local:depth($n as node()) as xs:integer"
            + " { if ($n/..) then 1 + local:depth($n/..) else 0 };"
            + " let $x := <a><b/></a> return (local:same(<c/>, <c/>) = false(), local:same($x, $x),"
            + " local:same($x/b/.., $x), count(($x, $x)/self::a), local:depth(<a><b/></a>/b))"));
    }

    @Test
    public void recursiveFunctionResultKeepsItsParent() throws Exception {
        // the call runs as a routine: its nodes carry the ids given where they were built
        String f = "declare function local:f($k) { if ($k = 0) then <a><b/></a>/b else local:f($k - 1) };"
            + " declare updating function local:u($n, $k)"
            + " { if ($k = 0) then insert node <x/> into $n else local:u($n, $k - 1) };";
        // Each call of f builds new nodes, so the two results are not the same node, yet b still
        // has its parent a. The update through the recursion reaches the caller's copy.
        assertEquals("1 1 false <a><x/></a>", run(f + " (count(local:f(2)/..), count(local:f(2)/ancestor::a),"
            + " local:f(2) is local:f(2), copy $c := <a/> modify local:u($c, 2) return $c)"));
    }

    @Test
    public void recursiveFunctionReturnsItsArgumentsNodes() throws Exception {
        // each call holds its values as stored nodes: the caller's must be those already
        File f = File.createTempFile("nodes", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<r><i/></r>");
        w.close();
        String doc = "doc('" + f.toURI() + "')";
        // The argument node comes back through the calls as the same node, for constructed and
        // parsed trees alike, and keeps its parent.
        assertEquals("true true true true", run(
            "declare function local:f($k, $n) { if ($k = 0) then $n else local:f($k - 1, $n) };"
            + " let $g := <a><b/></a> return (local:f(2, $g) is local:f(1, $g), local:f(2, $g) is $g,"
            + " local:f(2, " + doc + "/r) is " + doc + "/r, local:f(2, " + doc + "/r/i)/.. is " + doc + "/r)"));
    }

    @Test
    public void documentReadTwiceHasTheSameNodes() throws Exception {
        // one read needs navigable (thick) ids for the reverse axis, the other thin ones
        File f = File.createTempFile("nodes", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        w.write("<r><i/><i/><i/></r>");
        w.close();
        String doc = "doc('" + f.toURI() + "')";
        // preceding-sibling::i[1] of the third i is the second one, the nearest on the reverse
        // axis. The path removes the duplicate i nodes, leaving 3.
        assertEquals("true true 3", run(
            "(" + doc + " is " + doc + ", " + doc + "//i[3]/preceding-sibling::i[1] is " + doc + "//i[2],"
            + " count((" + doc + "//i[3]/preceding-sibling::i, " + doc + "//i)/self::i))"));
    }
}
