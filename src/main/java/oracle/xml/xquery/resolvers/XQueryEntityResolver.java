package oracle.xml.xquery.resolvers;

import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;

/**
 * How the engine asks for an entity: the answer is null when no resolver knows it.
 */
public interface XQueryEntityResolver {
    /**
     * @param loc where in the query the entity is asked for, or null
     * @throws XQueryEntityResolverException if a resolver failed
     */
    OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options, XQuerySourceLocation loc)
            throws XQuerySystemException, XQueryEntityResolverException;
}
