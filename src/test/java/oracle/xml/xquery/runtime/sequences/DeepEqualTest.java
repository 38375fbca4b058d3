package oracle.xml.xquery.runtime.sequences;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.run;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class DeepEqualTest {

    /**
     * Attributes in any order, comments and processing instructions left out; values that cannot
     * be compared differ, NaN equals NaN; lengths and names must agree.
     */
    @Test
    public void deepEqualRules() throws XQException {
        // 1 and 1.0 are equal as numbers; NaN as a double equals NaN as a float.
        assertEquals("true true true true",
            run("deep-equal(<a x='1' y='2'>t<b/></a>, <a y='2' x='1'>t<!--c--><b/><?p?></a>),"
                + " deep-equal((1, 'a'), (1.0, 'a')), deep-equal(xs:double('NaN'), xs:float('NaN')),"
                + " deep-equal(document{<a/>}, document{<a/>})"));
        // '1' and 1 cannot be compared, so they differ; a length or an element name that differs
        // also makes the result false.
        assertEquals("false false false false",
            run("deep-equal(<a x='1'/>, <a x='2'/>), deep-equal('1', 1), deep-equal((1, 2), 1),"
                + " deep-equal(<a><b/></a>, <a><c/></a>)"));
    }

    /** Nodes of a parsed document, whose tokens last only until the parser moves on. */
    @Test
    public void parsedNodesAgainstConstructedOnes() throws IOException, XQException {
        File file = File.createTempFile("deq", ".xml");
        try {
            Writer w = new FileWriter(file);
            w.write("<r><a x='1'>t<b/></a><a x='1'>t<b/></a></r>");
            w.close();
            // The second result is false because the parsed a has a b child that the constructed
            // one lacks.
            assertEquals("true false", run("let $d := doc('" + file.toURI() + "') return"
                + " (deep-equal($d/r/a, (<a x='1'>t<b/></a>, <a x='1'>t<b/></a>)),"
                + " deep-equal($d/r/a[1], <a x='1'>t</a>))"));
        } finally {
            file.delete();
        }
    }
}
