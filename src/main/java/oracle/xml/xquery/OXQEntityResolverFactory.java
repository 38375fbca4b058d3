package oracle.xml.xquery;

import javax.xml.xquery.XQException;

/**
 * Makes entity resolvers of one kind. Get one from {@link OXQConnection#createEntityResolverFactory}.
 */
public interface OXQEntityResolverFactory {
    /**
     * Make a resolver, then set it on a connection or static context.
     */
    OXQEntityResolver createResolver() throws XQException;
}
