package oracle.xml.xquery.runtime;

import static oracle.xml.xquery.Fixtures.assertError;
import static oracle.xml.xquery.Fixtures.run;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.binary.compare.Base64BinaryGreater;
import oracle.xml.xquery.runtime.binary.compare.HexBinaryGreater;
import oracle.xml.xquery.tokens.BasicTokenFactory;

import org.junit.Test;

/**
 * Results of functions and operators by the Functions and Operators rules, by family.
 */
public class FunctionResultsTest {

    /** The first occurrence of a repeated character wins; a supplementary character is one. */
    @Test
    public void strings() throws XQException {
        assertEquals("xbc", run("translate('abc', 'aa', 'xy')"));
        assertEquals("%F0%90%80%80", run("escape-html-uri('&#x10000;')"));
    }

    /** 2^63 is not clamped to a long; a precision beyond int range still rounds. */
    @Test
    public void numbersAndCasts() throws XQException {
        assertEquals("9223372036854775808 9223372036854775808",
            run("xs:integer(9.223372036854775808E18), xs:integer(xs:float('9.223372E18'))"));
        assertEquals("0 1.5",
            run("round-half-to-even(12.5, -4294967295), round-half-to-even(1.5, 3000000000)"));
    }

    /** mod is the remainder of truncating division; floor of a derived type gives xs:integer. */
    @Test
    public void modAndFloorResults() throws XQException {
        assertEquals("1 1", run("string(1e17 mod 3e0), string(xs:float(1e10) mod xs:float(3))"));
        assertEquals("false", run("floor(xs:byte(1)) instance of xs:byte"));
    }

    /**
     * Case mappings ignore the locale; a double factor counts by its decimal form, as does a
     * double rounded half to even; fn:number of a value no cast can make a double is NaN;
     * fn:string of a validated element is its text.
     */
    @Test
    public void functionsAndOperatorsFirstHalf() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            assertEquals("I i", run("upper-case('i'), lower-case('I')"));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("P100000D P6Y9M P3M", run("xs:dayTimeDuration('P10000D') div 0.1e0, "
            + "xs:yearMonthDuration('P2Y11M') * 2.3e0, xs:yearMonthDuration('P1M') div 0.4e0"));
        assertEquals("-0 1.5 1.7976931348623157E308 1.5", run("round-half-to-even(-0.5e0), "
            + "round-half-to-even(1.5e0, 400), round-half-to-even(1.7976931348623157E308, 2), "
            + "round-half-to-even(xs:float(1.5), 400)"));
        assertEquals("NaN NaN NaN",
            run("number(xs:gYear('2001')), number(xs:anyURI('1')), number(xs:hexBinary('00'))"));

        File xsd = File.createTempFile("typed", ".xsd");
        xsd.deleteOnExit();
        FileWriter w = new FileWriter(xsd);
        w.write("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:f='urn:f'"
            + " targetNamespace='urn:f'><xs:element name='i' type='xs:integer'/>"
            + "<xs:element name='d' type='xs:decimal'/><xs:element name='b' type='xs:boolean'/>"
            + "<xs:element name='o'><xs:complexType><xs:sequence><xs:element ref='f:i'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
        w.close();
        String schema = "import schema namespace f = 'urn:f' at '" + xsd.toURI() + "'; ";
        assertEquals("0042 1.50 1", run(schema + "for $e in (validate { <f:i>0042</f:i> }, "
            + "validate { <f:d>1.50</f:d> }, validate { <f:b>1</f:b> }) return string($e)"));
        assertEquals("07", run(schema + "string(validate { <f:o><f:i>07</f:i></f:o> })"));
    }

    /** RFC 3986 section 5.2: trailing '/', the base query, a network-path reference. */
    @Test
    public void uris() throws XQException {
        assertEquals("http://x.org/y/a/b/ http://x.org/y/",
            run("resolve-uri('./a/b/', 'http://x.org/y/'), resolve-uri('../', 'http://x.org/y/z/w')"));
        assertEquals("http://a/b/c/d;p?q#s http://a/b/c/d;p?q http://g",
            run("for $r in ('#s', '', '//g') return resolve-uri($r, 'http://a/b/c/d;p?q')"));
        assertEquals("http://x.org/a http://x.org:8080/a/b", run("declare base-uri 'http://x.org'; "
            + "resolve-uri('a'), resolve-uri('a/b', 'http://x.org:8080')"));
    }

    /** A timezone with seconds is refused; a fraction of a second takes the date back a day. */
    @Test
    public void datesAndTimes() throws XQException {
        assertError("FODT0003",
            "adjust-time-to-timezone(xs:time('10:00:00Z'), xs:dayTimeDuration('PT5H0M30S'))");
        assertEquals("2000-01-01", run("xs:date('2000-01-02') - xs:dayTimeDuration('PT0.5S')"));
    }

    /** The empty sequence sorts before NaN under empty least, after it under empty greatest. */
    @Test
    public void ordering() throws XQException {
        String query = "for $x in (1, 2, 3) order by (if ($x = 1) then xs:double('NaN')"
            + " else if ($x = 2) then () else 5e0) empty ";
        assertEquals("2 1 3", run(query + "least return $x"));
        assertEquals("3 1 2", run(query + "greatest return $x"));
    }

    /** Binary values order by unsigned octets: 0x80 is greater than 0x01. */
    @Test
    public void binaryOrdering() throws XQueryException {
        BasicTokenFactory tf = BasicTokenFactory.INSTANCE;
        byte[] high = { (byte) 0x80 }, low = { 0x01 };
        assertEquals(true, new HexBinaryGreater(null, null, null)
            .compare(tf.createHexBinary(high), tf.createHexBinary(low), null));
        assertEquals(false, new Base64BinaryGreater(null, null, null)
            .compare(tf.createBase64(low), tf.createBase64(high), null));
    }

    /** fn:name of a node without a name is the zero-length string; fn:lang matches a prefix. */
    @Test
    public void nodeNames() throws XQException {
        assertEquals("1 1 1",
            run("count(name(text{'a'})), count(name(comment{'a'})), count(name(document{<a/>}))"));
        assertEquals("true", run("<a xml:lang='en-US-x'/>/lang('en-US')"));
    }

    /**
     * doc-available of an unparsable file; lang with () as ""; a relative collation URI; a
     * replacing attribute that rebinds a prefix; lax validation over two schemas loaded apart;
     * xs:untypedAtomic parameters; an encoding name outside EncName.
     */
    @Test
    public void availabilityLangCollationsUpdatesAndConversions() throws XQException, IOException {
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:%1$s'>"
            + "<xs:element name='%1$s' type='xs:%2$s'/></xs:schema>";
        String[] texts = { "<r><a>1</a>", String.format(xsd, "i", "integer"),
            String.format(xsd, "d", "decimal") };
        String[] uris = new String[3];
        for (int i = 0; i < 3; i++) {
            File f = File.createTempFile("frt", ".xml");
            f.deleteOnExit();
            Writer w = new FileWriter(f);
            w.write(texts[i]);
            w.close();
            uris[i] = f.toURI().toString();
        }
        assertEquals("false", run("doc-available('" + uris[0] + "')"));
        assertEquals("true true", run("let $n := <a xml:lang=''/> return (lang((), $n), lang('', $n))"));
        assertEquals("-1", run("declare base-uri 'http://www.w3.org/2005/xpath-functions/';"
            + " compare('a', 'b', './x:y/../collation/codepoint')"));
        assertError("XUDY0023", "copy $c := <a p:y='1' q:w='2' xmlns:p='urn:1' xmlns:q='urn:3'/> modify"
            + " replace node $c/@*:w with attribute {QName('urn:2', 'p:x')} {'v'} return $c");
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            OXQView.getConnection(conn).getEntityLoader(1).load(OXQEntityKind.SCHEMA, "urn:i", uris[1]);
            assertEquals("true true", conn.prepareExpression("declare namespace i = 'urn:i';"
                + " import schema namespace d = 'urn:d' at '" + uris[2] + "';"
                + " let $w := validate lax { <w><i:i>1</i:i><d:d>2.5</d:d></w> } return"
                + " (data($w/i:i) instance of xs:integer, data($w/d:d) instance of xs:decimal)")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
        assertEquals("v 1", run("declare function local:u($x as xs:untypedAtomic?) { string($x) };"
            + " declare function local:n($x as xs:untypedAtomic*) { count($x) };"
            + " local:u(<r a='v'/>/@a), local:n(<a>1</a>)"));
        assertError("XQST0087", "xquery version '1.0' encoding '1abc'; 1");
    }
}
