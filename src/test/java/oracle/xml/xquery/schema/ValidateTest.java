/*
 * Checks schema validation and schema-aware typing in XQuery through the XQJ API. Each test builds
 * a query string and runs it on a fresh connection, then compares either the bracketed items or
 * the local part of the expected error code. Before each test the schema is written to the
 * temporary folder and an import prolog pointing at that file is stored. Every query run through
 * run gets that prolog prefixed, so prefix s always means namespace urn:x. Library modules and
 * extra schemas are written to the same folder and referenced by their file URIs.
 */
package oracle.xml.xquery.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQDataSource;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ValidateTest {

    /**
     * Schema for namespace urn:x with elementFormDefault qualified, so local elements such as
     * price must be written s:price in queries. It declares a list, a union and a restricted type,
     * a nillable integer element, defaults of list and union type, a mixed element, and a
     * substitution group in which circle may stand for shape inside box.
     */
    private static final String XSD =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:x'"
        + " xmlns='urn:x' elementFormDefault='qualified'>"
        + "<xs:simpleType name='sizes'><xs:list itemType='xs:integer'/></xs:simpleType>"
        + "<xs:simpleType name='du'><xs:union memberTypes='xs:date xs:integer'/></xs:simpleType>"
        + "<xs:simpleType name='small'><xs:restriction base='xs:integer'/></xs:simpleType>"
        + "<xs:simpleType name='smalls'><xs:list itemType='small'/></xs:simpleType>"
        + "<xs:element name='sc'><xs:complexType><xs:simpleContent><xs:extension base='smalls'>"
        + "<xs:attribute name='a'/></xs:extension></xs:simpleContent></xs:complexType></xs:element>"
        + "<xs:element name='n' type='xs:integer' nillable='true'/>"
        + "<xs:element name='l' type='sizes' default='4 5'/>"
        + "<xs:element name='ua'><xs:complexType><xs:attribute name='u' type='du' default='7'/>"
        + "</xs:complexType></xs:element>"
        + "<xs:element name='order'><xs:complexType><xs:sequence>"
        + "<xs:element name='price' type='xs:decimal'/></xs:sequence>"
        + "<xs:attribute name='id' type='xs:integer'/></xs:complexType></xs:element>"
        + "<xs:element name='note'><xs:complexType mixed='true'><xs:sequence>"
        + "<xs:element name='b' type='xs:string' minOccurs='0'/></xs:sequence></xs:complexType>"
        + "</xs:element><xs:element name='shape' type='xs:string'/>"
        + "<xs:element name='circle' type='xs:string' substitutionGroup='shape'/>"
        + "<xs:element name='box'><xs:complexType><xs:sequence>"
        + "<xs:element ref='shape' maxOccurs='unbounded'/></xs:sequence></xs:complexType>"
        + "</xs:element></xs:schema>";

    /**
     * A fresh folder is created before each test and removed after it, so names like x.xsd can be
     * reused by every test.
     */
    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    /**
     * Import prolog set in writeSchema; it ends with "; " so query text can be appended to it
     * directly.
     */
    private String m_import;

    /**
     * Writes with the platform default encoding and returns a file URI, the form the at-clauses of
     * import schema and import module are given here; newFile throws if the name was already used
     * in the same test.
     */
    private String write(String name, String text) throws IOException {
        File f = m_dir.newFile(name);
        Writer w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.toURI().toString();
    }

    @Before
    public void writeSchema() throws IOException {
        // Runs after the rule has created the folder, since rules wrap @Before methods; the URI is
        // quoted with single quotes inside the query.
        m_import = "import schema namespace s = 'urn:x' at '" + write("x.xsd", XSD) + "'; ";
    }

    private String run(String query) throws XQException {
        return run(new OXQDataSource(), query);
    }

    /**
     * The import prolog goes first, so a query's own declarations (functions, namespaces, module
     * imports, construction mode) follow the schema import.
     */
    private String run(XQDataSource ds, String query) throws XQException {
        XQConnection conn = ds.getConnection();
        try {
            XQResultSequence result = conn.prepareExpression(m_import + query).executeQuery();
            StringBuilder sb = new StringBuilder();
            while (result.next()) {
                // getItemAsString(null) serializes each item with default properties; the brackets
                // keep items apart, so [4][5] is two items, not one string "4 5".
                sb.append('[').append(result.getItemAsString(null)).append(']');
            }
            return sb.toString();
        } finally {
            // Closing in finally releases the connection even when preparing or executing throws,
            // which assertError relies on.
            conn.close();
        }
    }

    /**
     * Passes only if the query throws an XQQueryException whose error code has local part code; a
     * normal result fails with the query as message, and any other XQException propagates and
     * fails the test.
     */
    private void assertError(String code, String query) throws XQException {
        try {
            run(query);
            fail(query);
        } catch (XQQueryException e) {
            assertEquals(query, code, e.getErrorCode().getLocalPart());
        }
    }

    @Test
    public void validateGivesTypedNodes() throws XQException, IOException {
        // Validation types price as xs:decimal and id as xs:integer, so price + 1 is decimal
        // arithmetic: 2.5 + 1 serializes as 3.5.
        assertEquals("[true][true][3.5]",
            run("let $v := validate { <s:order id='7'><s:price>2.5</s:price></s:order> }"
                + " return (data($v/s:price) instance of xs:decimal,"
                + " data($v/@id) instance of xs:integer, $v/s:price + 1)"));
        // "x" is not a decimal, so strict validation raises a dynamic error.
        assertError("XQDY0027", "validate strict { <s:order><s:price>x</s:price></s:order> }");
        // Lax validation of an element with no declaration leaves its content untyped.
        assertEquals("[true]", run("data(validate lax { <a>1</a> }) instance of xs:untypedAtomic"));
        // The two imports of this schema name files that are not in the folder; validating its own
        // element must still succeed and type the content as xs:integer.
        String y = write("y.xsd", "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'"
            + " targetNamespace='urn:y'><xs:import namespace='urn:a' schemaLocation='no1.xsd'/>"
            + "<xs:import namespace='urn:b' schemaLocation='no2.xsd'/>"
            + "<xs:element name='e' type='xs:integer'/></xs:schema>");
        assertEquals("[true]", run("import schema namespace y = 'urn:y' at '" + y + "';"
            + " data(validate { <y:e>5</y:e> }) instance of xs:integer"));
    }

    /**
     * schema-element(N) wants the declared type, not only the name, and takes the members of
     * N's substitution group (as a sequence type and as a step), also in a parameter of an
     * imported module; the operand is one document
     * or element (XQTY0030); a mixed element's typed value is its string value; a cast target
     * must be atomic (XPST0051).
     */
    @Test
    public void declarationsOperandsAndCastTargets() throws XQException, IOException {
        // local:f has no declared types, so it hands back the node as given: the validated node
        // carries the declared type of s:order, while the constructed one has the right name but
        // no such type.
        assertEquals("[true][false]",
            run("declare function local:f($n) { $n };"
                + " (local:f(validate { <s:order><s:price>1</s:price></s:order> })"
                + " instance of schema-element(s:order),"
                + " local:f(<s:order><s:price>1</s:price></s:order>)"
                + " instance of schema-element(s:order))"));
        // The step keeps both children, since circle is in the substitution group of shape: "a"
        // and "b" joined by a space.
        assertEquals("[a b]", run("string-join((validate { <s:box><s:shape>a</s:shape>"
            + "<s:circle>b</s:circle></s:box> })/schema-element(s:shape), ' ')"));
        // The module imports the same schema through m_import, so its parameter type refers to the
        // same s:order declaration as the main query.
        String lib = write("l.xq", "module namespace l = 'urn:l'; " + m_import
            + "declare function l:p($o as schema-element(s:order)) { data($o/s:price) };");
        assertEquals("[2]", run("import module namespace l = 'urn:l' at '" + lib + "';"
            + " l:p(validate { <s:order><s:price>2</s:price></s:order> })"));
        // s:none is not declared in the schema, so the sequence type itself is a static error.
        assertError("XPST0008", "1 instance of schema-element(s:none)");
        // Two elements, or an attribute in the next query, are not a single document or element
        // node.
        assertError("XQTY0030", "validate { (<s:order/>, <s:order/>) }");
        assertError("XQTY0030", "validate { attribute a { 1 } }");
        // The text nodes "a ", "b" inside s:b and " c" concatenate to the single item "a b c".
        assertEquals("[a b c]", run("data(validate { <s:note>a <s:b>b</s:b> c</s:note> })"));
        // s:sizes is a list type, not atomic.
        assertError("XPST0051", "'1 2' cast as s:sizes");
    }

    /**
     * A nilled element matches element(N, T) only with "?" (as a type and as a step); the default
     * of a list or union type gives typed values.
     */
    @Test
    public void nilledElementsAndListOrUnionDefaults() throws XQException {
        // xsi:nil makes the element nilled: element(s:n, xs:integer) rejects it, element(*,
        // xs:integer?) accepts it, and the self step without ? selects nothing, so the count is 0.
        assertEquals("[false][true][0]", run("let $n := validate { <s:n xsi:nil='true'/> }"
            + " return ($n instance of element(s:n, xs:integer),"
            + " $n instance of element(*, xs:integer?), count($n/self::element(s:n, xs:integer)))"));
        // Empty s:l takes default "4 5", whose typed value under the list type is the two integers
        // 4 and 5; the absent attribute u takes default 7, typed through the union as xs:integer
        // because it is not a date.
        assertEquals("[4][5][true]", run("data(validate { <s:l/> }),"
            + " data((validate { <s:ua/> })/@u) instance of xs:integer"));
        // Lax validation leaves the undeclared r and x untyped but validates the declared s:ua
        // inside them, adding its default attribute 7.
        assertEquals("[7]", run("data((validate lax { <r><x u='1'/><s:ua/></r> })/s:ua/@u)"));
        // The typed value of s:sc is a list of small items, so data returns the two items 1 and 2.
        assertEquals("[1][2]", run("declare function local:f($e as schema-element(s:sc)) { data($e) };"
            + " local:f(validate { <s:sc>1 2</s:sc> })"));
    }

    /**
     * Overlapping name tests in a predicate; a typed element copied under construction strip keeps
     * its text once; text after a validated document's element (XQDY0061); a module's encoding
     * declaration; two where clauses in federation mode (which kept swapping, hence the timeout).
     */
    @Test(timeout = 20000)
    public void nameTestsStripTrailingTextEncodingAndFederation() throws XQException, IOException {
        // Both paths select only u:b: the first filters a namespace wildcard by local name, the
        // second the reverse; the unprefixed b is in no namespace and u:c has another local name.
        assertEquals("[<u:b xmlns:u=\"urn:u\"/>][<u:b xmlns:u=\"urn:u\"/>]",
            run("declare namespace u='urn:u'; let $d := <r xmlns:u='urn:u'><u:b/><u:c/><b/></r>"
                + " return ($d/u:*[self::*:b], $d/*:b[self::u:*])"));
        // The copied price keeps its string value 2.5, and the whole constructed tree holds one
        // text node, so that text is not duplicated.
        assertEquals("[2.5][1]", run("declare construction strip; let $c := <c>{validate {"
            + " <s:order id='7'><s:price>2.5</s:price></s:order> }}</c>"
            + " return (string($c/s:order/s:price), count($c//text()))"));
        // Strip mode also applies to the document constructor, so the copied element's annotation
        // becomes xs:untyped.
        assertEquals("[true]", run("declare construction strip; document { validate {"
            + " <s:order><s:price>1</s:price></s:order> }}/s:order instance of element(*, xs:untyped)"));
        // A document node with a text node after its element is rejected by validation with
        // XQDY0061.
        assertError("XQDY0061", "validate lax { document { <a/>, text { 'tail' } } }");
        // The module is written as ISO-8859-1 bytes, so é is one byte; only if its encoding
        // declaration is honoured do the code points come out as 99, 97, 102, 233.
        File lib = m_dir.newFile("m.xq");
        OutputStream out = new FileOutputStream(lib);
        out.write(("xquery version '1.0' encoding 'ISO-8859-1'; module namespace m = 'urn:m';"
            + " declare function m:s() { 'caf\u00e9' };").getBytes("ISO-8859-1"));
        out.close();
        assertEquals("[99][97][102][233]", run("import module namespace m = 'urn:m' at '"
            + lib.toURI() + "'; string-to-codepoints(m:s())"));
        // Federation mode is a data-source property; run(ds, ...) uses this data source instead of
        // a new default one.
        OXQDataSource ds = new OXQDataSource();
        ds.setProperty("http://xmlns.oracle.com/xdk/xquery/federation-mode", "true");
        // Attribute a is 5, 7 and 4 for ids 10, 11 and 13; only 5 and 4 lie strictly between 3 and
        // 6, so ids 10 and 13 remain, in document order.
        assertEquals("[10][13]", run(ds, "declare variable $d := <d><o id='10' a='5'/>"
            + "<o id='11' a='7'/><o id='13' a='4'/></d>; for $o in $d//o"
            + " where xs:integer($o/@a) > 3 and xs:integer($o/@a) < 6 return string($o/@id)"));
    }
}
