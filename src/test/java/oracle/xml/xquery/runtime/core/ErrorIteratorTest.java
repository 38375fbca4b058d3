package oracle.xml.xquery.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQSequence;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class ErrorIteratorTest {

    @Test
    public void errorCarriesCodeDescriptionAndObject() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // The error may surface from executeQuery or from next; either way the catch below
            // checks it.
            conn.prepareExpression("declare namespace my = 'urn:my'; "
                + "error(xs:QName('my:oops'), 'bad thing', (1, 2))")
                .executeQuery().next();
            fail();
        } catch (XQQueryException e) {
            assertEquals("oops", e.getErrorCode().getLocalPart());
            assertEquals("urn:my", e.getErrorCode().getNamespaceURI());
            assertTrue(e.getMessage(), e.getMessage().contains("bad thing"));
            // The third argument of error, (1, 2), comes back as the error object.
            XQSequence value = e.getErrorObject();
            int n = 0;
            while (value.next()) {
                n++;
            }
            assertEquals(2, n);
        } finally {
            conn.close();
        }
    }
}
