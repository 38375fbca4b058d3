package oracle.xml.xquery;

import java.io.IOException;

import javax.xml.xquery.XQException;

/**
 * Finds documents, collections, modules, schemas and external functions for the engine. A resolver
 * returns null for what it does not know, so the next resolver is asked.
 */
public abstract class OXQEntityResolver {
    /**
     * Return null, rather than throw, for an unknown entity so that later resolvers are asked.
     */
    public abstract OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
            OXQEntityResolverRequestOptions options) throws XQException, IOException;
}
