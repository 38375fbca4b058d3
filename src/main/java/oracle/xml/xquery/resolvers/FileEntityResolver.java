/*
 * Maps file: system ids to local files. A collection request lists a directory's regular files as
 * URIs, and a document, module or schema request opens the file as a stream. Other schemes and
 * other kinds give null, so a chain of resolvers moves on.
 */
package oracle.xml.xquery.resolvers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.activation.FileTypeMap;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/**
 * Resolves file: locations: documents, modules and schemas are read from the file; a collection
 * is the files of a directory, in name order. The content type map, when set, gives each file's
 * media type.
 */
public class FileEntityResolver extends OXQEntityResolver {
    private final FileTypeMap m_contentTypeMap;

    public FileEntityResolver(FileTypeMap contentTypeMap) {
        m_contentTypeMap = contentTypeMap;
    }

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options) throws XQException, IOException {
        URI uri = locator.getSystemIdAsURI();
        if (uri == null || !"file".equals(uri.getScheme())) {
            return null;
        }
        // new File(URI) throws IllegalArgumentException for a file URI it cannot map, such as one
        // with a query or an authority.
        File file = new File(uri);
        switch (kind) {
        case COLLECTION:
            if (!file.isDirectory()) {
                return null;
            }
            File[] files = file.listFiles();
            // listFiles gives no set order; sorting by path name makes the members come back as a,
            // b, c.
            Arrays.sort(files);
            List<URI> members = new ArrayList<URI>();
            for (File member : files) {
                // Subdirectories are skipped, and nothing is opened here:
                // XQueryEntityResolverTools.unnest later wraps each URI in its own entity.
                if (member.isFile()) {
                    members.add(member.toURI());
                }
            }
            return new OXQEntity(members.iterator());
        case DOCUMENT:
        case MODULE:
        case SCHEMA:
            // A missing file throws FileNotFoundException instead of returning null, so the
            // failure reaches the caller.
            InputStream in = new FileInputStream(file);
            // With no map the media type stays null.
            String mediaType = m_contentTypeMap != null ? m_contentTypeMap.getContentType(file) : null;
            OXQEntity entity = new OXQEntity(new StreamSource(in, uri.toString()), mediaType);
            entity.enlistCloseable(in);
            return entity;
        default:
            return null;
        }
    }
}
