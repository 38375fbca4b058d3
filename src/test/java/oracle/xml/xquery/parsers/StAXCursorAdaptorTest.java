/*
 * Writes a small XML file, reads it with doc() through an OXQDataSource connection, and checks the
 * node count and that the comment's root is the document.
 */
package oracle.xml.xquery.parsers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class StAXCursorAdaptorTest {

    @Test
    public void everyParsedNodeHasItsOwnId() throws XQException, IOException {
        File f = File.createTempFile("ids", ".xml");
        f.deleteOnExit();
        FileWriter w = new FileWriter(f);
        // Its descendant nodes are r, a, text t, the comment, the PI and text u, which is the 6
        // counted below.
        w.write("<r><a/>t<!--c--><?p x?>u</r>");
        w.close();
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // distinct-unsorted keeps the comment, the PI and the text after them apart
            assertEquals("6 true", conn.prepareExpression("let $d := doc('" + f.toURI()
                + "') return (count($d//node()), root($d//comment()) is $d)")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }
}
