/*
 * Writes a document whose internal DTD declares ID and IDREFS attributes to a temporary file, then
 * runs fn:id and fn:idref queries over it through doc() with the file's URI; the file is deleted
 * in finally whether or not the assertions pass.
 */
package oracle.xml.xquery.runtime.node;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.run;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.xquery.XQException;

import org.junit.Test;

public class XmlIdTest {

    private static final String DOC =
        "<!DOCTYPE doc [<!ATTLIST a id ID #IMPLIED> <!ATTLIST r ref IDREFS #IMPLIED>]>"
        + "<doc><a id='x1'>one</a><a id='x2'>two</a><r ref='x1 x2'/><r ref='x2'/></doc>";

    /**
     * fn:id finds the owner elements of the ID attributes, in document order and once each;
     * fn:idref the IDREFS attributes that name the value.
     */
    @Test
    public void idAndIdrefLookUpTheDocumentOfTheNode() throws IOException, XQException {
        File file = File.createTempFile("ids", ".xml");
        try {
            Writer w = new FileWriter(file);
            w.write(DOC);
            w.close();
            String doc = "doc('" + file.toURI() + "')";
            // 'x2 x1' splits into two IDs, and the repeated 'x1' and the unknown 'none' add
            // nothing, so each element comes once in document order: 'one two'.
            assertEquals("one two", run("id(('x2 x1', 'x1', 'none'), " + doc + ")/string(.)"));
            // Both r elements name x2, giving 2; only the first names x1, and its ref attribute's
            // string is the whole value 'x1 x2'.
            assertEquals("2 x1 x2", run("(count(idref('x2', " + doc + ")), idref('x1', "
                                        + doc + ")/string(.))"));
        } finally {
            file.delete();
        }
    }
}
