/*
 * Each test sends queries through the shared fixtures: assertError expects the given error code,
 * and run returns the serialized result. Most tests pair failing queries with a passing one, which
 * shows the rule does not reject valid input.
 */
package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.Fixtures.assertError;
import static oracle.xml.xquery.Fixtures.run;
import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQException;

import org.junit.Test;

/** The error codes XQuery 1.0 requires for argument types, path steps, computed names and constructors. */
public class ErrorCodesTest {

    @Test
    public void argumentsAndBoundVariablesMatchTheirDeclaredTypes() throws XQException {
        // string() accepts at most one item, so two elements fail; the second query passes the
        // atomic 2 where node() is required.
        assertError("XPTY0004", "string((<a>1</a>, <a>2</a>))");
        assertError("XPTY0004", "declare function local:f($x as node()) { $x }; local:f((<a/>, 2)[2])");
        assertError("XPTY0004", "some $x as xs:string in (1, 2) satisfies true()");
        assertError("XPTY0004", "+'a'");
        // The then branch adds a string to an integer, and the test expects XPTY0004 even though
        // that branch sits behind a condition.
        assertError("XPTY0004", "typeswitch (if (current-date() lt xs:date('2000-01-01')) then 1 + 'a' else 3)"
            + " case xs:integer return 1 default return 2");
        assertEquals("<a/> <b/>", run("declare function local:f($x as element()+) { $x }; local:f((<a/>, <b/>))"));
    }

    /** Static types that claimed a value where there may be none let the optimizer drop the check. */
    @Test
    public void possiblyEmptyResultsKeepTheirTypeChecks() throws XQException {
        // Each query yields an empty sequence at run time where its type demands at least one
        // item; for example, (1, 2)[. > 5] is empty but f needs xs:integer+.
        assertError("XPTY0004", "declare function local:f($x as xs:integer+) { count($x) }; local:f((1, 2)[. > 5])");
        assertError("XPDY0050", "(for $x in 1 return if ($x > 5) then $x else ()) treat as xs:integer");
        // remove(1, 1) removes the only item, and treat as xs:integer then rejects the empty
        // result.
        assertError("XPDY0050", "remove(1, 1) treat as xs:integer");
        assertError("XPDY0050", "let $a := <a/> return ($a except $a) treat as element()");
        assertError("XPDY0050", "(<a/>/self::b) treat as element()");
    }

    @Test
    public void pathStepOverAtomicValuesIsXPTY0019() throws XQException {
        // count returns an atomic value, so a path step after it is XPTY0019; in the second query
        // the left side mixes a node with the integer 1.
        assertError("XPTY0019", "count((1, 2))/1");
        assertError("XPTY0019", "let $x := (<a/>, 1)[position() = (1, 2)] return $x/b");
        // A last step that calls a function over nodes is allowed and returns atomic strings.
        assertEquals("1 2", run("<r><a>1</a><a>2</a></r>/a/string()"));
    }

    @Test
    public void computedNamesAreQNames() throws XQException {
        // "1a" is not a lexical QName, which gives XQDY0074, while a numeric name is a type error;
        // a rename to "1a" also gives XQDY0074, and a bad processing-instruction target gives
        // XQDY0041.
        assertError("XQDY0074", "element {'1a'} {}");
        assertError("XQDY0074", "let $n := 'p:a' return <x>{attribute {$n} {}}</x>");
        assertError("XPTY0004", "element {1} {}");
        assertError("XQDY0074", "copy $c := <a/> modify rename node $c as '1a' return $c");
        assertError("XQDY0041", "processing-instruction {'1a'} {}");
        // The spaces around " p:a " are stripped before the name is resolved through the prolog's
        // prefix.
        assertEquals("<p:a xmlns:p=\"u\"/>", run("declare namespace p = 'u'; let $n := ' p:a ' return element {$n} {}"));
    }

    @Test
    public void staticErrorsOfConstructorsPragmasAndCollations() throws XQException {
        // p and q bind the same URI, so p:b and q:b are one attribute name given twice.
        assertError("XQST0040", "<a xmlns:p='u' xmlns:q='u' p:b='1' q:b='2'/>");
        assertError("XPST0081", "(# x #) {1}");
        assertError("XQST0038", "declare default collation 'http://nope'; 1");
        assertError("XQST0076", "for $x in (1, 2) order by $x collation 'http://nope' return $x");
        assertError("XPST0017", "xs:anyAtomicType(1)");
        assertError("XPST0080", "1 cast as xs:NOTATION");
        assertEquals("1", run("declare namespace e = 'urn:e'; (# e:x #) {1}"));
    }

    @Test
    public void staticRulesOfPrologTypesAndDirectConstructors() throws XQException {
        assertError("XPST0003", "<a>{</a>\n");
        // XQuery 1.0 requires setters such as boundary-space to come before variable declarations,
        // so this order is a syntax error.
        assertError("XPST0003", "declare variable $x := 1; declare boundary-space strip; $x");
        // A function body must contain an expression, so empty braces are a syntax error.
        assertError("XPST0003", "declare function local:f() {}; 1");
        assertError("XPST0051", "1 instance of xs:anyType");
        assertError("XPST0008", "<a/> instance of element(*, xs:foo)");
        assertError("XPST0081", "declare namespace xs = ''; <xs:a/>");
        // Binding xml to its own namespace is allowed and leaves no declaration in the output.
        assertEquals("<a/>", run("<a xmlns:xml='http://www.w3.org/XML/1998/namespace'/>"));
        // An updating function may not declare a return type.
        assertError("XUST0028", "declare updating function local:f() as item()* { () }; 1");
        // A processing-instruction target spelled XML in any case is reserved, so it is rejected
        // here as a syntax error.
        assertError("XPST0003", "declare function local:f() { <?XML x?> }; 1");
    }
}
