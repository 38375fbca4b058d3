package oracle.xml.xquery.types;

/**
 * The caches that keep one XQueryType per type structure: by the type's DFA and by its string
 * form. Caches form a chain towards a root; a lookup that misses goes on to the parent, and a
 * deeper cache sees everything its ancestors hold.
 */
public interface XQueryTypeCache
{
	void addToDFATypeCache(XQueryTypeDFA key, XQueryType value);

	void addToToStringTypeCache(String key, XQueryType value);

	/** The number of ancestors; the root has depth 0. */
	int depth();

	XQueryType findType(String key);

	XQueryType findType(XQueryTypeDFA key);

	/** The lock that guards the DFA cache. */
	Object getDFATypeCacheLock();

	/** The lock that guards the string cache. */
	Object getToStringTypeCacheLock();

	XQueryTypeCache parent();

	/** Of this cache and the other, the one that sees the types of both (the deeper one). */
	XQueryTypeCache pickCache(XQueryTypeCache other);

	/** Empties the cache for a new compilation, keeping the schema types. */
	void prepareForReuse();

	boolean removeFromToStringTypeCache(XQueryType type);

	/**
	 * Changing the parent changes depth() and which types findType can reach through this cache.
	 */
	void setParent(XQueryTypeCache parent);
}
