package oracle.xml.xquery.runtime.node;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.run;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class BaseUriTest {

    /**
     * The document's URI for the document and the nodes without xml:base; xml:base resolved
     * against the parent's base URI; a text node has its parent's; document-uri only on the
     * document node.
     */
    @Test
    public void baseUriFollowsXmlBase() throws IOException, XQException {
        // The file is deleted in the finally block, even when an assertion fails.
        File file = File.createTempFile("base", ".xml");
        try {
            Writer w = new FileWriter(file);
            w.write("<r><a xml:base='sub/'><b xml:base='http://x/y/'>t</b>u</a></r>");
            w.close();
            String doc = "doc('" + file.toURI() + "')";
            // The directory URI ends in a slash, so appending sub/ gives the resolved xml:base of
            // a.
            String dir = file.getParentFile().toURI().toString();
            // Expected: the file for the document and r; dir/sub/ for a and for its text node; b's
            // absolute xml:base stands as it is.
            assertEquals(file.toURI() + " " + file.toURI() + " " + dir + "sub/ " + dir + "sub/"
                         + " http://x/y/",
                run("base-uri(" + doc + "), base-uri(" + doc + "/r), base-uri(" + doc + "/r/a),"
                    + " base-uri(" + doc + "/r/a/text()), base-uri(" + doc + "//b)"));
            // document-uri is empty for an element, hence the count 0.
            assertEquals(file.toURI() + " 0",
                run("document-uri(" + doc + "), count(document-uri(" + doc + "/r))"));
        } finally {
            file.delete();
        }
    }
}
