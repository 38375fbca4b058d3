/*
 * Tests calling static Java methods from XQuery in two ways: through a module import whose
 * namespace names a class, and through a binding option placed before an external function
 * declaration. Each test hands its query to first, which runs it and returns the string value of
 * the first item. The nested Calls class supplies a void method, an int array method and
 * parameters of BigDecimal, BigInteger and Integer for the queries to reach.
 */
package oracle.xml.xquery.adapter.java;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.OXQView;

import org.junit.Test;

public class JavaBindingTest {

    /** A class with a void main, an int[] method and BigDecimal, BigInteger, Integer parameters. */
    public static class Calls {
        /**
         * Void: the second test expects this call to add nothing to the joined string.
         */
        public static void main(String[] args) {
        }

        public static int[] twice(int[] a) {
            int[] r = new int[a.length];
            for (int i = 0; i < a.length; i++) {
                r[i] = 2 * a[i];
            }
            return r;
        }

        /**
         * With the arguments 5, xs:long 5 and xs:short 3, the test expects "5 5 3", so each value
         * arrives converted to the parameter's class.
         */
        public static String join(BigDecimal d, BigInteger i, Integer n) {
            return d + " " + i + " " + n;
        }
    }

    /**
     * Opens a connection, runs the query and returns the first item's atomic value as a string;
     * the finally block closes the connection even when the query fails.
     */
    private String first(String query) throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            OXQConnection oconn = OXQView.getConnection(conn);
            // The factory is given this test's class loader before the resolver is created and
            // set, so java: namespaces can find the nested Calls class.
            OXQJavaResolverFactory f = oconn.createEntityResolverFactory(OXQJavaResolverFactory.class);
            f.setClassLoader(getClass().getClassLoader());
            oconn.setEntityResolver(f.createResolver());
            XQResultSequence r = conn.prepareExpression(query).executeQuery();
            // Only the first item is read, so every query wraps its results in a single
            // string-join.
            r.next();
            return r.getAtomicValue();
        } finally {
            conn.close();
        }
    }

    /**
     * The expected value comes from sqrt(16) = 4, max(4, 9) = 9 and valueOf(false); string() on
     * the double 4 yields "4".
     */
    @Test
    public void staticMethodsByModuleAndByBindingOption() throws XQException {
        // each external function takes the binding option declared before it
        assertEquals("4 9 false", first(
                "import module namespace math = 'java:java.lang.Math';"
                + " declare namespace oj = 'http://xmlns.oracle.com/xdk/xquery/java';"
                + " declare option oj:binding 'java.lang.Math#max(int,int)';"
                + " declare function local:imax($a as xs:int, $b as xs:int) as xs:int external;"
                + " declare option oj:binding 'java.lang.String#valueOf(boolean)';"
                + " declare function local:str($b as xs:boolean) as xs:string? external;"
                + " string-join((string(math:sqrt(16e0)), string(local:imax(xs:int(4), xs:int(9))),"
                + " local:str(false())), ' ')"));
    }

    /**
     * A class with a void method can be imported, int[] is taken and given as xs:int*, and a
     * value of a subtype is handed over in the parameter's class.
     */
    @Test
    public void voidMethodsIntArraysAndSubtypeArguments() throws XQException {
        // c:main yields nothing, join yields "5 5 3", and twice maps (1, 2) to 2 and 4, which
        // together give "5 5 3 2 4".
        assertEquals("5 5 3 2 4", first("import module namespace c = 'java:" + Calls.class.getName()
                + "'; string-join((c:main('a'), c:join(5, xs:long(5), xs:short(3)),"
                + " for $i in c:twice((xs:int(1), xs:int(2))) return string($i)), ' ')"));
    }
}
