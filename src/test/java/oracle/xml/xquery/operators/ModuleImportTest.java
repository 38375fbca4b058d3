/*
 * Tests module import end to end: each test writes library module sources into a temporary folder,
 * imports them by file URI from a query, and checks the result or the expected error code. Queries
 * run either through an OXQDataSource connection or through the Fixtures helpers.
 */
package oracle.xml.xquery.operators;

import static org.junit.Assert.assertEquals;
import static oracle.xml.xquery.Fixtures.assertError;
import static oracle.xml.xquery.Fixtures.run;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ModuleImportTest {

    @Rule
    public TemporaryFolder m_dir = new TemporaryFolder();

    /**
     * The returned file URI is used as the location after "at"; each file is new in the folder the
     * rule provides for the test.
     */
    private String write(String name, String text) throws IOException {
        File f = m_dir.newFile(name);
        Writer w = new FileWriter(f);
        w.write(text);
        w.close();
        return f.toURI().toString();
    }

    @Test
    public void libraryModuleSeesTheModulesItImports() throws IOException, XQException {
        String m = write("m.xq", "module namespace m = 'urn:m'; declare variable $m:g := 'hi';"
            + " declare function m:twice($x as xs:integer) as xs:integer { 2 * $x };");
        // n imports m, so loading n loads m as well: quad(5) = twice(twice(5)) = 20 and $n:g =
        // "hi!", giving "20hi!".
        String n = write("n.xq", "module namespace n = 'urn:n';"
            + " import module namespace m = 'urn:m' at '" + m + "';"
            + " declare function n:quad($x as xs:integer) as xs:integer { m:twice(m:twice($x)) };"
            + " declare variable $n:g := concat($m:g, '!');");
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            XQResultSequence r = conn.prepareExpression(
                "import module namespace n = 'urn:n' at '" + n + "'; concat(n:quad(5), $n:g)")
                .executeQuery();
            r.next();
            assertEquals("20hi!", r.getAtomicValue());
        } finally {
            conn.close();
        }
    }

    @Test
    public void globalVariableOfAModuleIsEvaluatedOnce() throws IOException, XQException {
        // "is" compares node identity, so each test is true only when $m:g yields the same <a/>
        // node, read directly or through m:f.
        String m = write("m.xq", "module namespace m = 'urn:m'; declare variable $m:g := <a/>;"
            + " declare function m:f() { $m:g };");
        assertEquals("true true", run("import module namespace m = 'urn:m' at '" + m + "';"
            + " ($m:g is $m:g, m:f() is m:f())"));
    }

    @Test
    public void moduleImportsAnotherModuleOfItsOwnNamespace() throws IOException, XQException {
        // Both modules declare urn:m; a:f calls a:g, which only b.xq defines, so 41 + 1 gives 42.
        String b = write("b.xq", "module namespace b = 'urn:m'; declare function b:g() { 41 };");
        String a = write("a.xq", "module namespace a = 'urn:m'; import module namespace b = 'urn:m' at '" + b + "';"
            + " declare function a:f() { a:g() + 1 };");
        assertEquals("42", run("import module namespace m = 'urn:m' at '" + a + "'; m:f()"));
    }

    @Test
    public void invalidLibraryModuleIsRejected() throws IOException, XQException {
        // A module whose updating function has the body 1 is expected to fail with XUST0002 when
        // its function is used in a modify clause.
        String u = write("u.xq", "module namespace u = 'urn:u'; declare updating function u:f() { 1 };");
        assertError("XUST0002", "import module namespace u = 'urn:u' at '" + u + "'; copy $d := <a/> modify u:f() return $d");
        // $c:a calls c:g, which reads $c:a again; this circular dependency is expected to fail
        // with XQST0054.
        String c = write("c.xq", "module namespace c = 'urn:c'; declare variable $c:a := c:g();"
            + " declare function c:g() { $c:a + 1 };");
        assertError("XQST0054", "import module namespace c = 'urn:c' at '" + c + "'; $c:a");
    }
}
