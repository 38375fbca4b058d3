package oracle.xml.xquery.rewriting.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.DriverManager;
import oracle.xml.xquery.xdbc.PreparedStatement;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;
import oracle.xml.xquery.xdbcimpl.XqueryStatement;

import org.junit.Test;

/**
 * Joins of two for clauses through the core pipeline: which equalities become index joins, and
 * their results.
 */
public class RuleCreateIndexJoinsTest {

    private static final String DATA =
        "let $a := <a><p id='1'/><p id='2'/><p id='3'/></a>, $b := <b><q><r>9</r><r>2</r></q><q><r>1.0</r></q><q><r>3</r></q></b> ";

    /** The optimized body and the one string the query returns. */
    private static String[] run(String query) throws Exception {
        Properties props = new Properties();
        // Keeps the compiler artifacts so that the optimized body can be read back.
        props.setProperty("http://xmlns.oracle.com/xdk/xquery/preserve-compiler-artifacts", "true");
        XDBCConnection conn = (XDBCConnection) DriverManager.getConnection(props);
        PreparedStatement st = conn.prepareStatement(query);
        // The plan text is searched for the ",index)" marker of an index join.
        String plan = String.valueOf(((XqueryStatement) st).getModule().getOptimizedBody());
        TokenIterator it = st.execute();
        it.open();
        // string-join makes the result one string token.
        Token t = it.next();
        String value = ((StringToken) t).getStringValue();
        it.close();
        return new String[] { plan, value };
    }

    @Test
    public void generalEqualityJoins() throws Exception {
        // strings against strings (some $q/r) compare the characters: "1" is not "1.0"
        String[] r = run(DATA + "return string-join(for $p in $a/p, $q in $b/q "
            + "where string($p/@id) = $q/r/string() and $p/@id ne '3' return string($q/r[last()]), ',')");
        // Only id 2 meets a q by characters (9,2); '1' is not '1.0', and 3 is excluded, so the
        // result is "2".
        assertTrue(r[0], r[0].contains(",index)"));
        assertEquals("2", r[1]);
        // a number against untyped compares numbers; the index, which matches untyped values by
        // their characters, must not be used
        r = run(DATA + "return string-join(for $p in $a/p, $q in $b/q "
            + "where xs:integer($p/@id) = $q/r return string($q/r[last()]), ',')");
        assertFalse(r[0], r[0].contains(",index)"));
        // As numbers, 1 = 1.0, 2 = 2 and 3 = 3, giving the last r of each matching q in $p order.
        assertEquals("1.0,2,3", r[1]);
    }
}
