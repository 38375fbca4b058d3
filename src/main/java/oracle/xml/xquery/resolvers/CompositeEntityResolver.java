/*
 * Chains resolvers so that the first one yielding data wins; an entity whose data is null counts
 * as no answer, and the search goes on. The list is held as given, not copied, so its order sets
 * precedence.
 */
package oracle.xml.xquery.resolvers;

import java.io.IOException;
import java.util.List;

import javax.xml.xquery.XQException;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/**
 * Asks its resolvers in turn and returns the first entity with data.
 */
public class CompositeEntityResolver extends OXQEntityResolver {
    private final List<OXQEntityResolver> m_resolvers;

    public CompositeEntityResolver(List<OXQEntityResolver> resolvers) {
        m_resolvers = resolvers;
    }

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options) throws XQException, IOException {
        for (OXQEntityResolver resolver : m_resolvers) {
            // A resolver that throws ends the search, and the resolvers after it are not asked.
            OXQEntity entity = resolver.resolveEntity(kind, locator, options);
            if (entity != null && entity.getData() != null) {
                return entity;
            }
        }
        return null;
    }
}
