/*
 * Declares a keyed store of cached content, read with a current time, plus two negative TTL
 * markers.
 */
package oracle.xml.xquery.cache;

// support for expiring cache entries
public interface Cache {
    public static final long UNDEFINED_TTL = (long) -1;
    public static final long INFINITE_TTL = (long) -2;
    
    public CachedContent get(InvocationId key, int currentTime);
    public void put(InvocationId key, CachedContent value);
}
