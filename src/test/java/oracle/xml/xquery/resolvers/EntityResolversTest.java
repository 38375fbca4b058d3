/*
 * Tests two entity resolvers: a file resolver that opens file: documents as streams and lists
 * directories as collections, and a composite one that asks a list of resolvers in turn. Each test
 * builds its files in a temporary folder and calls resolveEntity directly with locators made from
 * URIs.
 */
package oracle.xml.xquery.resolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.activation.FileTypeMap;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EntityResolversTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Only the URI string is set, as the second constructor argument; the others stay null.
     */
    private static XQueryEntityLocator at(URI uri) {
        return new XQueryEntityLocator(null, uri.toString(), null, null);
    }

    /**
     * Writes content as UTF-8 and closes the stream before returning the file.
     */
    private File file(String name, String content) throws IOException {
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f;
    }

    @Test
    public void fileResolverReadsDocumentsAndCollections() throws Exception {
        // Only b.xml is resolved as a document; a.xml and the sub folder exist to test the
        // collection listing.
        File doc = file("b.xml", "<b/>");
        file("a.xml", "<a/>");
        folder.newFolder("sub");
        // Maps names ending in .xml to application/xml and all else to application/octet-stream;
        // the File overload delegates to the name one.
        FileEntityResolver resolver = new FileEntityResolver(new FileTypeMap() {
            @Override
            public String getContentType(File file) {
                return getContentType(file.getName());
            }

            @Override
            public String getContentType(String name) {
                return name.endsWith(".xml") ? "application/xml" : "application/octet-stream";
            }
        });

        // a document: a stream with its system id and media type, closed with the entity
        OXQEntity entity = resolver.resolveEntity(OXQEntityKind.DOCUMENT, at(doc.toURI()),
            XQueryEntityResolverRequestOptions.DEFAULT);
        StreamSource source = (StreamSource) entity.getData();
        assertEquals(doc.toURI().toString(), source.getSystemId());
        assertEquals("application/xml", entity.getMediaType());
        // One closeable comes with the entity; the stream is still closed by hand below.
        assertEquals(1, entity.getCloseables().length);
        // The first byte read is the '<' of the file content.
        assertEquals('<', source.getInputStream().read());
        source.getInputStream().close();

        // a collection: the files of the directory in name order, without subdirectories
        entity = resolver.resolveEntity(OXQEntityKind.COLLECTION, at(folder.getRoot().toURI()), null);
        List<Object> members = new ArrayList<Object>();
        for (Iterator<?> it = (Iterator<?>) entity.getData(); it.hasNext();) {
            members.add(it.next());
        }
        // a.xml comes first though created second, and the sub folder is missing from the list.
        assertEquals(Arrays.<Object>asList(new File(folder.getRoot(), "a.xml").toURI(), doc.toURI()), members);

        // other schemes are left to other resolvers; a missing file is an error
        assertNull(resolver.resolveEntity(OXQEntityKind.DOCUMENT, at(new URI("http://example.com/a.xml")), null));
        // A file URI asked for as a collection also yields null, since it is not a directory.
        assertNull(resolver.resolveEntity(OXQEntityKind.COLLECTION, at(doc.toURI()), null));
        try {
            resolver.resolveEntity(OXQEntityKind.DOCUMENT, at(new File(folder.getRoot(), "none.xml").toURI()), null);
            fail();
        } catch (FileNotFoundException e) {
            // expected
        }
    }

    @Test
    public void compositeResolverReturnsTheFirstEntityWithData() throws Exception {
        final OXQEntity empty = new OXQEntity(null);
        final OXQEntity found = new OXQEntity("<a/>");
        List<OXQEntityResolver> resolvers = new ArrayList<OXQEntityResolver>();
        // Order is null, an entity with null data, found, then another: the composite skips the
        // first two kinds and returns found rather than the fourth.
        resolvers.add(fixed(null));
        resolvers.add(fixed(empty));
        resolvers.add(fixed(found));
        resolvers.add(fixed(new OXQEntity("<b/>")));
        assertSame(found, new CompositeEntityResolver(resolvers).resolveEntity(OXQEntityKind.DOCUMENT,
            at(new URI("urn:x")), null));

        // Removing index 3 before 2 keeps indices valid; with only null and a null-data entity
        // left, the result is null.
        resolvers.remove(3);
        resolvers.remove(2);
        assertNull(new CompositeEntityResolver(resolvers).resolveEntity(OXQEntityKind.DOCUMENT,
            at(new URI("urn:x")), null));
    }

    /**
     * Returns the same entity for every request, whatever the kind, locator or options.
     */
    private static OXQEntityResolver fixed(final OXQEntity entity) {
        return new OXQEntityResolver() {
            @Override
            public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                    OXQEntityResolverRequestOptions options) throws XQException, IOException {
                return entity;
            }
        };
    }
}
