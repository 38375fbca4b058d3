/*
 * Declares per-function cache lookup, cacheability and key-mode queries, plus a flag for whether
 * caching is active.
 */
package oracle.xml.xquery.cache;

import oracle.xml.xquery.util.FunctionId;

public interface CacheProvider {
    public Cache getCache(FunctionId id);
    public boolean isCacheable(FunctionId id);
    public boolean useIdentityKey(FunctionId id);
    public boolean active();
}
