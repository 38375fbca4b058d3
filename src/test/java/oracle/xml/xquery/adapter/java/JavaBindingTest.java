package oracle.xml.xquery.adapter.java;

import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQResultSequence;

import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQJavaResolverFactory;
import oracle.xml.xquery.OXQView;

import org.junit.Test;

public class JavaBindingTest {

    @Test
    public void staticMethodsByModuleAndByBindingOption() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            OXQConnection oconn = OXQView.getConnection(conn);
            OXQJavaResolverFactory f = oconn.createEntityResolverFactory(OXQJavaResolverFactory.class);
            f.setClassLoader(getClass().getClassLoader());
            oconn.setEntityResolver(f.createResolver());
            // each external function takes the binding option declared before it
            XQResultSequence r = conn.prepareExpression(
                "import module namespace math = 'java:java.lang.Math';"
                + " declare namespace oj = 'http://xmlns.oracle.com/xdk/xquery/java';"
                + " declare option oj:binding 'java.lang.Math#max(int,int)';"
                + " declare function local:imax($a as xs:int, $b as xs:int) as xs:int external;"
                + " declare option oj:binding 'java.lang.String#valueOf(boolean)';"
                + " declare function local:str($b as xs:boolean) as xs:string? external;"
                + " string-join((string(math:sqrt(16e0)), string(local:imax(xs:int(4), xs:int(9))),"
                + " local:str(false())), ' ')").executeQuery();
            r.next();
            assertEquals("4 9 false", r.getAtomicValue());
        } finally {
            conn.close();
        }
    }
}
