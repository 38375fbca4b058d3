/*
 * Type caches form a chain from a root cache. Each cache holds types keyed by DFA, split into
 * schema and other types, and types keyed by their string form. A lookup that misses locally goes
 * on to the parent. The root is built once with no parent, and the public constructors require a
 * parent, the root by default. prepareForReuse drops the non-schema DFA entries and rebuilds the
 * string map from the schema entries.
 */
package oracle.xml.xquery.types;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTypeCache
		implements XQueryTypeCache
{

	public DefaultTypeCache() {
		this(m_rootCache);
	}

	public DefaultTypeCache(XQueryTypeCache parent) {
		this(parent, false);
	}

	public void addToDFATypeCache(XQueryTypeDFA key, XQueryType value)
	{
		// Schema types, or types with a schema name, go into a separate map so that
		// prepareForReuse keeps them.
		if (value.isSchemaType() || value.schemaName() != null)
			m_dfaSchemaTypeCache.put(key, value);
		else
			m_dfaTypeCache.put(key, value);
	}

	public void addToToStringTypeCache(String key, XQueryType value)
	{
		m_toStringTypeCache.put(key, value);
	}

	public int depth()
	{
		// The root has depth 0, a child of the root 1, and so on.
		return m_parent != null ? m_parent.depth() + 1 : 0;
	}

	public XQueryType findType(String key)
	{
		XQueryType t;
		synchronized (m_toStringTypeCache) {
			t = (XQueryType) m_toStringTypeCache.get(key);
		}

		if (t == null && m_parent != null) {
			return m_parent.findType(key);
		}

		return t;
	}

	public XQueryType findType(XQueryTypeDFA key)
	{
		XQueryType t;
		synchronized (m_dfaTypeCache) {
			// Both DFA maps are read under the m_dfaTypeCache monitor, with schema entries checked
			// first.
			t = (XQueryType) m_dfaSchemaTypeCache.get(key);
			if (t == null)
				t = (XQueryType) m_dfaTypeCache.get(key);
		}

		if (t == null && m_parent != null) {
			return m_parent.findType(key);
		}
    return t;
	}

	public Object getDFATypeCacheLock()
	{
		// The lock handed out is the map itself, the same monitor that findType synchronizes on.
		return m_dfaTypeCache;
	}

	public Object getToStringTypeCacheLock()
	{
		return m_toStringTypeCache;
	}

	public XQueryTypeCache parent()
	{
		return m_parent;
	}

	public XQueryTypeCache pickCache(XQueryTypeCache tm)
	{
		// Returns the deeper cache; with depths 2 and 1 this cache wins, and a tie returns tm.
		return depth() > tm.depth() ? this : tm;
	}

	public void prepareForReuse()
	{
    if(isFine) {
      logger.fine("DFA2TYPE CACHE: " + m_dfaTypeCache);
    }
		// Both maps are cleared before the string map is refilled with each surviving schema type
		// under its toString key.
		m_dfaTypeCache.clear();
		m_toStringTypeCache.clear();
		Iterator it = ((Collection) m_dfaSchemaTypeCache.values()).iterator();
		while (it.hasNext()) {
			XQueryType t = (XQueryType) it.next();
			m_toStringTypeCache.put(t.toString(), t);
		}
	}

	public boolean removeFromToStringTypeCache(XQueryType type)
	{
		boolean rc = false;
		int n = 0;

		synchronized (m_toStringTypeCache) {
			rc = m_toStringTypeCache.remove(type.toString()) != null;
		}

		// The parent is asked only when the type is not found locally, so only the nearest cache
		// holding the key loses it.
		if (!rc && m_parent != null) {
			rc = m_parent.removeFromToStringTypeCache(type);
		}

		return rc;
	}

	static public XQueryTypeCache root()
	{
		return m_rootCache;
	}

	public void setParent(XQueryTypeCache parent)
	{
		m_parent = parent;
	}

	// non public methods
	private DefaultTypeCache(XQueryTypeCache parent, boolean isAllowRoot) {
		// Only this private path may create a cache without a parent, which the static root uses.
		if (parent == null && !isAllowRoot)
			throw new IllegalArgumentException();
		m_dfaSchemaTypeCache = new HashMap();
		m_dfaTypeCache = new HashMap();
		m_toStringTypeCache = new HashMap();
		m_parent = parent;
	}

	// statics
	static private final XQueryTypeCache m_rootCache;

  private static final Logger logger = Logger.getLogger("TYPE_CACHES");
  private static final boolean isFine = logger.isLoggable(Level.FINE);


	static {
		m_rootCache = new DefaultTypeCache(null, true);
	}

	// members
	private XQueryTypeCache m_parent;

	private final Map m_dfaTypeCache;

	private final Map m_dfaSchemaTypeCache;

	private final Map m_toStringTypeCache;

  private static final String TYPE_CACHES = "TYPE_CACHES";

}

/* __EOF__ */
