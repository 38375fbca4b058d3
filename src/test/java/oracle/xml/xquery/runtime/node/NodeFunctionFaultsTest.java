package oracle.xml.xquery.runtime.node;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.assertError;
import static oracle.xml.xquery.Fixtures.run;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class NodeFunctionFaultsTest {

    /**
     * The em space (&#x2003;) is no XML white space, so it stays and the content has length 2.
     */
    @Test
    public void positionsBaseUrisAndProcessingInstructions() throws XQException {
        // a position past the range of long holds no item
        assertEquals("", run("(1 to 5)[18446744073709551618]"));
        // a processing instruction without a base URI of its own has its parent's
        assertEquals("http://x.org/d1/sub/", run("base-uri(<a xml:base='http://x.org/d1/'>"
                + "<b xml:base='sub/'><?pi v?></b></a>//processing-instruction())"));
        // the target is an NCName by XML's rules; only XML white space leads the content away
        assertEquals("<?a\u00b7b x?> 2", run("(processing-instruction {'a\u00b7b'} {'x'}, "
                + "string-length(processing-instruction {'a'} {'&#x2003;x'}))"));
        // fn:id needs a tree whose root is a document node
        assertError("FODC0001", "count(id('a1', <x xml:id='a1'/>))");
    }

    @Test
    public void replacedValuesAreCheckedAsConstructedOnes() throws XQException {
        // Each replacement value is refused as in a constructor: '--' in a comment, '?>' in a
        // processing instruction; a document node cannot be the target.
        assertError("XQDY0072", "copy $c := <r><!--x--></r> "
                + "modify replace value of node $c/comment() with 'a--b' return $c");
        assertError("XQDY0026", "copy $c := <r><?t x?></r> "
                + "modify replace value of node $c/processing-instruction() with 'a?>b' return $c");
        assertError("XUTY0008", "copy $d := document {<a/>} modify replace value of node $d with 'x' return $d");
    }
}
