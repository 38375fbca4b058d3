package oracle.xml.xquery.xdbc;

import static org.junit.Assert.assertEquals;

import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQDataSource;

import org.junit.Test;

public class ContextTest {

    @Test
    public void emptyDefaultElementNamespaceIsAnUnbinding() throws XQException {
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            assertEquals("<a xmlns=\"urn:d\"><c xmlns=\"\"><e/></c></a>0", conn.prepareExpression(
                "declare default element namespace 'urn:d'; "
                + "(<a><c xmlns=''><e/></c></a>, count(in-scope-prefixes(<c xmlns=''/>)[. = '']))")
                .executeQuery().getSequenceAsString(null));
        } finally {
            conn.close();
        }
    }
}
