/*
 * Tests that OXQCSerializationParameters reads serialization settings from java.util.Properties.
 * One test checks that valid values reach the getters and that null gives the defaults. The other
 * checks that each bad name or value is refused at construction with vendor code XQJ-0799, and
 * that standalone without an XML declaration is caught only by validateProperties.
 */
package oracle.xml.xquery.xqjimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.Normalizer;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQSerializationParameters;
import oracle.xml.xquery.exceptions.XQueryException;

import org.junit.Test;

public class OXQCSerializationParametersTest {

    /**
     * Takes alternating names and values, so it expects an even number of arguments.
     */
    private static Properties props(String... nameValues) {
        Properties p = new Properties();
        for (int i = 0; i < nameValues.length; i += 2) {
            p.setProperty(nameValues[i], nameValues[i + 1]);
        }
        return p;
    }

    @Test
    public void propertiesSetTheParameters() throws Exception {
        OXQCSerializationParameters params = new OXQCSerializationParameters(props(
            "method", "text", "encoding", "ISO-8859-1", "indent", "yes", "omit-xml-declaration", "no",
            "standalone", "no", "cdata-section-elements", "{urn:a}x y", "normalization-form", "NFC"));
        assertEquals(OXQSerializationParameters.METHOD_TEXT, params.getMethod());
        assertEquals("ISO-8859-1", params.getEncoding().name());
        assertFalse(params.encodingIsUnicode());
        assertTrue(params.isIndent());
        assertFalse(params.isOmitXMLDeclaration());
        assertEquals(OXQSerializationParameters.STANDALONE_NO, params.getStandalone());
        // The value is a space-separated list: "{urn:a}x" names x in namespace urn:a, and "y" has
        // no namespace.
        assertTrue(params.getCDATASectionElementsSet().contains(new QName("urn:a", "x")));
        assertTrue(params.getCDATASectionElementsSet().contains(new QName("y")));
        assertEquals(Normalizer.Form.NFC, params.getNormalizationForm());

        // the defaults: xml, UTF-8, no indentation, no declaration
        params = new OXQCSerializationParameters((Properties) null);
        // With null Properties every parameter takes its default.
        assertEquals(OXQSerializationParameters.METHOD_XML, params.getMethod());
        assertTrue(params.encodingIsUnicode());
        assertFalse(params.isIndent());
        assertTrue(params.isOmitXMLDeclaration());
        assertEquals(OXQSerializationParameters.STANDALONE_OMIT, params.getStandalone());
    }

    @Test
    public void badPropertiesAreRefused() throws Exception {
        // Each pair is tried alone, covering a bad value for a known name and one unknown name.
        String[][] bad = {
            {"indent", "true"}, {"method", "html"}, {"encoding", "no-such-charset"},
            {"standalone", "maybe"}, {"normalization-form", "NFX"}, {"no-such-property", "x"}};
        for (String[] p : bad) {
            try {
                new OXQCSerializationParameters(props(p[0], p[1]));
                fail(p[0]);
            } catch (XQException e) {
                assertEquals("XQJ-0799", e.getVendorCode());
                // The message must quote the offending pair, for example "indent=true".
                assertTrue(e.getMessage(), e.getMessage().contains(p[0] + "=" + p[1]));
            }
        }

        // a standalone declaration needs the XML declaration
        OXQCSerializationParameters params = new OXQCSerializationParameters(props("standalone", "yes"));
        // The constructor accepts standalone=yes alone; the conflict with the default omitted
        // declaration shows only on validateProperties.
        try {
            params.validateProperties();
            fail();
        } catch (XQueryException e) {
            // expected
        }
        // Once omit-xml-declaration is set to no, the same standalone value validates.
        new OXQCSerializationParameters(props("standalone", "yes", "omit-xml-declaration", "no"))
            .validateProperties();
    }
}
