package oracle.xml.xquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Inputs and query runs the tests share.
 */
public final class Fixtures {

    /**
     * Only static helpers; no instances.
     */
    private Fixtures() {
    }

    /** The integers given, as a stream of integer tokens. */
    public static TokenIterator ints(long... values) {
        // No values give an empty stream.
        TokenBuffer b = new TokenBuffer();
        for (long v : values) {
            b.add(BasicTokenFactory.INSTANCE.createInteger(v));
        }
        return b.iterator();
    }

    /** Runs the query through XQJ: its items as strings, separated by spaces. */
    public static String run(String query) throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            XQResultSequence result = conn.prepareExpression(query).executeQuery();
            StringBuilder sb = new StringBuilder();
            while (result.next()) {
                // Spaces go only between items, e.g. "1 2 3". An empty result gives "".
                sb.append(sb.length() > 0 ? " " : "").append(result.getItemAsString(null));
            }
            return sb.toString();
        } finally {
            conn.close();
        }
    }

    /** Running the query raises the error whose code has the local name given. */
    public static void assertError(String code, String query) throws XQException {
        try {
            run(query);
            // The AssertionError from fail() is no XQQueryException, so it is not caught here.
            fail(query);
        } catch (XQQueryException e) {
            // Only the local part is compared; the query is the failure message.
            assertEquals(query, code, e.getErrorCode().getLocalPart());
        }
    }
}
