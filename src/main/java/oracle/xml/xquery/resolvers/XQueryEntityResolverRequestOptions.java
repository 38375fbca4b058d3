/*
 * Wraps the bit set of request options in an immutable value, and maps zero to the one shared
 * DEFAULT instance.
 */
package oracle.xml.xquery.resolvers;

import oracle.xml.xquery.OXQEntityResolverRequestOptions;

/**
 * The request options of fn:doc and fn:collection (their optional second argument).
 */
public final class XQueryEntityResolverRequestOptions implements OXQEntityResolverRequestOptions {
    /** No options. */
    public static final XQueryEntityResolverRequestOptions DEFAULT = new XQueryEntityResolverRequestOptions(0);

    private final int m_options;

    private XQueryEntityResolverRequestOptions(int options) {
        m_options = options;
    }

    public static XQueryEntityResolverRequestOptions create(int options) {
        // create(0) returns DEFAULT itself, so requests without options share one object; each
        // nonzero value gets a new instance.
        return options == 0 ? DEFAULT : new XQueryEntityResolverRequestOptions(options);
    }

    public int getRequestOptions() {
        return m_options;
    }
}
