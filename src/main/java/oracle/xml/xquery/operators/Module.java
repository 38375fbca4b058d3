package oracle.xml.xquery.operators;

import oracle.xml.xquery.resolvers.XQueryEntityLocator;

/**
 * A query module (main or library): where it comes from and the prolog holding its
 * declarations.
 */
public interface Module {

    /**
     * @return the locator (namespace and location) the module was loaded from
     */
    public XQueryEntityLocator getLocator();

    /**
     * @return the prolog holding the functions and variables the module declares
     */
    public Prolog getProlog();
}
