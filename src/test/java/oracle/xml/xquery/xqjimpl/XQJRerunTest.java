package oracle.xml.xquery.xqjimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConnection;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.xquery.OXQDataSource;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.OXQView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * fn:doc-available on a second run, a document given as a StreamSource with only a system id,
 * and first() on a scrollable result read to its end.
 */
public class XQJRerunTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void rerunSystemIdSourceAndFirst() throws Exception {
        // The file lives in the rule's temporary folder, which is removed after the test.
        final File doc = folder.newFile("d.xml");
        FileOutputStream out = new FileOutputStream(doc);
        // The bytes are written as UTF-8, the encoding a parser assumes for XML with no
        // declaration.
        out.write("<d>hi</d>".getBytes("UTF-8"));
        // The stream is closed before any query reads the file, so the content has been written.
        out.close();
        XQConnection conn = new OXQDataSource().getConnection();
        try {
            // a prepared doc-available gives true on each run
            XQPreparedExpression expr = conn.prepareExpression("declare variable $u external; doc-available($u)");
            expr.bindString(new QName("u"), doc.toURI().toString(), null);
            // The expression is prepared once and run twice, so the second run tests the same
            // prepared plan.
            for (int run = 0; run < 2; run++) {
                XQResultSequence result = expr.executeQuery();
                assertTrue(result.next());
                assertTrue(result.getBoolean());
            }

            // a resolver's StreamSource with only a system id is read from it
            OXQView.getConnection(conn).setEntityResolver(new OXQEntityResolver() {
                @Override
                public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                        OXQEntityResolverRequestOptions options) {
                    // The resolver gives the same file for every kind and URI, so 'urn:d' resolves
                    // to it. A StreamSource built from a File carries only a system id and no
                    // stream.
                    return new OXQEntity(new StreamSource(doc));
                }
            });
            XQResultSequence result = conn.createExpression().executeQuery("doc('urn:d')/d/string()");
            assertTrue(result.next());
            assertEquals("hi", result.getAtomicValue());

            // first() after the end of a scrollable result lands on item 1
            XQStaticContext sc = conn.getStaticContext();
            sc.setScrollability(XQConstants.SCROLLTYPE_SCROLLABLE);
            result = conn.createExpression(sc).executeQuery("(1, 2, 3)");
            // Reading to the end leaves the cursor after the last item.
            while (result.next()) {
                result.getInt();
            }
            assertTrue(result.first());
            assertEquals(1, result.getInt());
        } finally {
            conn.close();
        }
    }
}
