/*
 * Fetches documents, modules and schemas over http and https with a URLConnection. Any URI in the
 * exclude set is skipped, so that a resolver that serves those locations can answer them. Only the
 * response stream is enlisted for closing; the connection object is not kept.
 */
package oracle.xml.xquery.resolvers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Set;

import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/**
 * Resolves http: and https: locations of documents, modules and schemas, except the excluded
 * URIs. The media type is taken from the response's Content-Type header when asked to.
 */
public class HttpEntityResolver extends OXQEntityResolver {
    private final Set<URI> m_excludes;
    private final boolean m_contentTypeFromResponseHeader;

    public HttpEntityResolver(Set<URI> excludes, boolean contentTypeFromResponseHeader) {
        m_excludes = excludes;
        m_contentTypeFromResponseHeader = contentTypeFromResponseHeader;
    }

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options) throws XQException, IOException {
        if (kind != OXQEntityKind.DOCUMENT && kind != OXQEntityKind.MODULE && kind != OXQEntityKind.SCHEMA) {
            return null;
        }
        URI uri = locator.getSystemIdAsURI();
        if (uri == null || !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                || m_excludes.contains(uri)) {
            return null;
        }
        URLConnection connection = uri.toURL().openConnection();
        // This sends the request; an unreachable host or an error status surfaces here as an
        // IOException.
        InputStream in = connection.getInputStream();
        // The header is read after the response arrives and is passed on as it is, parameters such
        // as charset included.
        String mediaType = m_contentTypeFromResponseHeader ? connection.getContentType() : null;
        OXQEntity entity = new OXQEntity(new StreamSource(in, uri.toString()), mediaType);
        entity.enlistCloseable(in);
        return entity;
    }
}
