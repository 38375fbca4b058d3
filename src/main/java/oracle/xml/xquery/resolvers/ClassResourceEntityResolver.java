/*
 * Serves documents, modules and schemas whose system id uses the classpath scheme, loading them
 * through one class's getResource. Any other kind, any other scheme, or a resource that does not
 * exist gives null, so another resolver can answer. The opened stream is enlisted with the
 * returned entity, which then owns its closing.
 */
package oracle.xml.xquery.resolvers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/**
 * Reads documents, modules and schemas from class path resources: a location
 * "classpath:name" names the resource "name" of the given class (relative to its package, or
 * absolute when it starts with "/").
 */
public class ClassResourceEntityResolver extends OXQEntityResolver {
    private static final String SCHEME = "classpath";

    /**
     * Names are resolved by this class: relative ones against its package, and its class loader is
     * the one searched.
     */
    private final Class<?> m_class;

    public ClassResourceEntityResolver(Class<?> cls) {
        m_class = cls;
    }

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options) throws XQException, IOException {
        if (kind != OXQEntityKind.DOCUMENT && kind != OXQEntityKind.MODULE && kind != OXQEntityKind.SCHEMA) {
            return null;
        }
        URI uri = locator.getSystemIdAsURI();
        // The scheme test uses String.equals, so it is case sensitive and "CLASSPATH:x" is not
        // served.
        if (uri == null || !SCHEME.equals(uri.getScheme())) {
            return null;
        }
        // For "classpath:/a/b.xq" the scheme specific part is "/a/b.xq", an absolute name;
        // "classpath:b.xq" gives "b.xq", looked up in the class's package.
        URL resource = m_class.getResource(uri.getSchemeSpecificPart());
        if (resource == null) {
            return null;
        }
        InputStream in = resource.openStream();
        OXQEntity entity = new OXQEntity(new StreamSource(in, resource.toString()));
        entity.enlistCloseable(in);
        return entity;
    }
}
