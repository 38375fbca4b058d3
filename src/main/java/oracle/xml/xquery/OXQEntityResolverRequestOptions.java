package oracle.xml.xquery;

/**
 * Options that come with a request to an entity resolver.
 */
public interface OXQEntityResolverRequestOptions {
    /**
     * The request options given to fn:doc or fn:collection as their second argument, or 0.
     */
    int getRequestOptions();
}
