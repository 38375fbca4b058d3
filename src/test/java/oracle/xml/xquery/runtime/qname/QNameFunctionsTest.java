package oracle.xml.xquery.runtime.qname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static oracle.xml.xquery.Fixtures.run;

import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;

import org.junit.Test;

public class QNameFunctionsTest {

    /** fn:QName keeps the prefix; the parts come out again, none for an absent prefix. */
    @Test
    public void qnameAndItsParts() throws XQException {
        // 'x:a' gives the prefix x; a name without a prefix has none, hence the count 0; the empty
        // sequence as namespace is accepted.
        assertEquals("x a urn:x 0 a",
            run("let $q := QName('urn:x', 'x:a') return (prefix-from-QName($q),"
                + " local-name-from-QName($q), namespace-uri-from-QName($q),"
                + " count(prefix-from-QName(QName('urn:x', 'a'))),"
                + " local-name-from-QName(QName((), 'a')))"));
        // A prefix with an empty namespace and a local name that is no NCName both raise FOCA0002;
        // the expression is the failure message.
        for (String bad : new String[] { "QName('', 'x:a')", "QName('urn:x', '1a')" }) {
            try {
                run(bad);
                fail(bad);
            } catch (XQQueryException e) {
                assertEquals(bad, "FOCA0002", e.getErrorCode().getLocalPart());
            }
        }
    }

    /** An element in no namespace has no default namespace in scope, whatever its ancestors bind. */
    @Test
    public void inScopePrefixesUnderAnUndeclaredDefault() throws XQException {
        // e sees only xml. f sees '', p and xml, which sort to ",p,xml" with the empty default
        // prefix first.
        assertEquals("xml|,p,xml", run("let $a := <a xmlns='urn:d'><c xmlns=''><e/></c><p:f xmlns:p='urn:p'/></a> "
            + "return concat(string-join(in-scope-prefixes($a/*:c/*:e), ','), '|', "
            + "string-join(for $p in in-scope-prefixes($a/*:f) order by $p return $p, ','))"));
    }
}
