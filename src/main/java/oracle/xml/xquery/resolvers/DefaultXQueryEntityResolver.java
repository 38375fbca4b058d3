package oracle.xml.xquery.resolvers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collections;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/**
 * The resolver every context falls back to: it reads documents, modules and schemas from local
 * file: and jar: locations, and nothing over the network.
 */
public class DefaultXQueryEntityResolver extends OXQEntityResolver {
    /**
     * Network locations this resolver serves itself, so that a network resolver leaves them
     * alone: none.
     */
    public static final Set<URI> DEFAULT_LOCATION_URIS = Collections.emptySet();

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options) throws XQException, IOException {
        if (kind != OXQEntityKind.DOCUMENT && kind != OXQEntityKind.MODULE && kind != OXQEntityKind.SCHEMA) {
            return null;
        }
        URI uri = locator.getSystemIdAsURI();
        // Any other scheme, http and https included, gives null, so nothing is fetched over the
        // network here.
        if (uri == null || !("file".equals(uri.getScheme()) || "jar".equals(uri.getScheme()))) {
            return null;
        }
        // A missing file throws IOException instead of returning null, so no later resolver is
        // tried for it.
        InputStream in = uri.toURL().openStream();
        OXQEntity entity = new OXQEntity(new StreamSource(in, uri.toString()));
        // Enlisted so that closing the entity's resources closes the stream.
        entity.enlistCloseable(in);
        return entity;
    }
}
