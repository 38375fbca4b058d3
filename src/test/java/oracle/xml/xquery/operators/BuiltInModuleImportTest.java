/*
 * Runs queries that import the fn-bea built-in module and call its functions, and checks that an
 * import of an unknown namespace fails with XQST0059.
 */
package oracle.xml.xquery.operators;

import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.Fixtures;

import org.junit.Test;

public class BuiltInModuleImportTest {

    private static final String IMPORT =
        "import module namespace fn-bea = 'http://www.bea.com/xquery/xquery-functions'; ";

    @Test
    public void importOfABuiltInModuleRunsItsFunctions() throws XQException {
        // Results are joined by spaces in call order: for instance round(17, -1) rounds to tens
        // giving 20, and decimal-truncate cuts -1.79 to -1.7.
        assertEquals("a b -1 20 -1.7 3.141 0.25 05/03/2024 2024-03-05",
            Fixtures.run(IMPORT + "(fn-bea:trim(' a b  '), fn-bea:sign(-2.5), fn-bea:round(17, -1),"
                + " fn-bea:decimal-truncate(-1.79, 1), fn-bea:decimal-truncate(3.14159, 3),"
                + " fn-bea:power(2.0, -2),"
                + " fn-bea:date-to-string-with-format('dd/MM/yyyy', xs:date('2024-03-05+02:00')),"
                + " fn-bea:date-from-string-with-format(\"yyyy/MM/dd 'z'\", '2024/03/05 z'))"));
    }

    @Test
    public void importOfAnUnknownNamespaceIsNotFound() throws XQException {
        Fixtures.assertError("XQST0059",
            "import module namespace u = 'http://example.com/no-such-module'; 1");
    }
}
