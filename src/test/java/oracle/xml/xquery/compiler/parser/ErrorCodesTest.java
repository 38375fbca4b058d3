package oracle.xml.xquery.compiler.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The error codes XQuery 1.0 requires for argument types, path steps, computed names and constructors. */
public class ErrorCodesTest {

    private XQConnection m_conn;

    @Before
    public void open() throws XQException {
        m_conn = new OXQDataSource().getConnection();
    }

    @After
    public void close() throws XQException {
        m_conn.close();
    }

    @Test
    public void argumentsAndBoundVariablesMatchTheirDeclaredTypes() throws XQException {
        assertError("string((<a>1</a>, <a>2</a>))", "XPTY0004");
        assertError("some $x as xs:string in (1, 2) satisfies true()", "XPTY0004");
        assertError("+'a'", "XPTY0004");
        assertError("declare function local:f($x as node()) { $x }; local:f((<a/>, 2)[2])", "XPTY0004");
        assertEquals("<a/><b/>", run("declare function local:f($x as element()+) { $x }; local:f((<a/>, <b/>))"));
    }

    @Test
    public void pathStepOverAtomicValuesIsXPTY0019() throws XQException {
        assertError("count((1, 2))/1", "XPTY0019");
        assertError("let $x := (<a/>, 1)[position() = (1, 2)] return $x/b", "XPTY0019");
        assertEquals("1 2", run("<r><a>1</a><a>2</a></r>/a/string()"));
    }

    @Test
    public void computedNamesAreQNames() throws XQException {
        assertError("element {'1a'} {}", "XQDY0074");
        assertError("let $n := 'p:a' return <x>{attribute {$n} {}}</x>", "XQDY0074");
        assertError("element {1} {}", "XPTY0004");
        assertEquals("<p:a xmlns:p=\"u\"/>", run("declare namespace p = 'u'; let $n := ' p:a ' return element {$n} {}"));
    }

    @Test
    public void staticErrorsOfConstructorsPragmasAndCollations() throws XQException {
        assertError("<a xmlns:p='u' xmlns:q='u' p:b='1' q:b='2'/>", "XQST0040");
        assertError("(# x #) {1}", "XPST0081");
        assertError("declare default collation 'http://nope'; 1", "XQST0038");
        assertError("for $x in (1, 2) order by $x collation 'http://nope' return $x", "XQST0076");
        assertEquals("1", run("declare namespace e = 'urn:e'; (# e:x #) {1}"));
    }

    private String run(String query) throws XQException {
        return m_conn.prepareExpression(query).executeQuery().getSequenceAsString(null);
    }

    private void assertError(String query, String code) throws XQException {
        try {
            run(query);
            fail(query);
        } catch (XQQueryException e) {
            assertEquals(query, code, e.getErrorCode().getLocalPart());
        }
    }
}
