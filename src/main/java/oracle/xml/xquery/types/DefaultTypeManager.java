/*
 * Holds schema attributes, elements and named types keyed by qualified name, in a chain of
 * managers. Each lookup tries the local map and then the parent, and returns null if neither has
 * the name. Registering a type also records the registered name on it through setSchemaName. Each
 * manager carries a type cache. The default construction uses RootTypeManager as the parent and
 * creates a new cache whose parent is the parent manager's cache. Only the package-private
 * constructor accepts a null parent.
 */
package oracle.xml.xquery.types;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;

public class DefaultTypeManager implements XQueryTypeManager {

	public DefaultTypeManager()
	{
		this(RootTypeManager.INSTANCE);
	}

	public DefaultTypeManager(XQueryTypeManager parent)
	{
		this(parent, new DefaultTypeCache(parent.getTypeCache()));
	}

	public DefaultTypeManager(XQueryTypeManager parent, XQueryTypeCache cache)
	{
		this(parent, cache, false);
	}

	public void addAttribute(QualifiedName name, XQueryType t)
	{
		if (name == null || t == null)
			throw new IllegalArgumentException();


		// The key is the materialized token, and the same token is recorded as the type's schema
		// name.
		QNameToken nt = (QNameToken)name.asQNameToken().materialize();
		// Registering a name again replaces the earlier type.
		m_attributeNameToType.put(nt, t);
		t.setSchemaName(nt);
	}

	public void addElement(QualifiedName name, XQueryType t)
	{
		if (name == null || t == null)
			throw new IllegalArgumentException();

		QNameToken nt = (QNameToken)name.asQNameToken().materialize();
		m_elementNameToType.put(nt, t);
		t.setSchemaName(nt);
	}

	public void addNamedType(XQueryType t)
	{
		if (t == null || t.name() == null)
			throw new IllegalArgumentException();

		// Named types are keyed by their own name, so a type without a name is rejected above.
		m_typeNameToType.put(t.name(), t);
		t.setSchemaName(t.name());
	}

	public int depth()
	{
		// The root manager has depth 0, and each child is one deeper.
		return m_parent != null ? m_parent.depth() + 1 : 0;
	}

	public XQueryType findAttribute(QualifiedName name)
	{
		if (name == null)
			throw new IllegalArgumentException();

		// The parent is searched with the same token when the local map has no entry.
		QNameToken nBest = name.asQNameToken();
		XQueryType mt = (XQueryType) m_attributeNameToType.get(nBest);
		if ((mt == null) && (m_parent != null)) {
			mt = m_parent.findAttribute(nBest);
		}

		return mt;
	}

	public XQueryType findElement(QualifiedName name)
	{
		if (name == null)
			throw new IllegalArgumentException();

		QNameToken nBest = name.asQNameToken();
		XQueryType et = (XQueryType) m_elementNameToType.get(nBest);
		if ((et == null) && (m_parent != null)) {
			et = m_parent.findElement(nBest);
		}

		return et;
	}

	public XQueryType findType(QualifiedName name)
	{
		if (name == null)
			throw new IllegalArgumentException();

		QNameToken nBest = name.asQNameToken();
		XQueryType t = (XQueryType) m_typeNameToType.get(nBest);
		if ((t == null) && (m_parent != null)) {
			t = m_parent.findType(nBest);
		}

		return t;
	}

	public XQueryTypeCache getTypeCache()
	{
		return m_typeCache;
	}

	public XQueryTypeManager getParent()
	{
		return m_parent;
	}

	public void setTypeCache(XQueryTypeCache cache)
	{
		// Replaces the cache without touching the parent chain.
		m_typeCache = cache;
	}

	protected final Map<QNameToken, XQueryType> m_attributeNameToType;

	protected final Map<QNameToken, XQueryType> m_elementNameToType;

	protected final Map<QNameToken, XQueryType> m_typeNameToType;

	// non public methods
	DefaultTypeManager(XQueryTypeManager parent, XQueryTypeCache tc,
			boolean isAllow)
	{
		// A cache is always required, while a null parent is allowed only when isAllow is true.
		if ((parent == null && !isAllow) || tc == null)
			throw new IllegalArgumentException();
		// Each single get or put is synchronized on its map.
		m_attributeNameToType = Collections
				.synchronizedMap(new HashMap<QNameToken, XQueryType>());
		m_elementNameToType = Collections
				.synchronizedMap(new HashMap<QNameToken, XQueryType>());
		m_typeNameToType = Collections
				.synchronizedMap(new HashMap<QNameToken, XQueryType>());
		m_parent = parent;
		m_typeCache = tc;
	}

	// members
	private final XQueryTypeManager m_parent;

	private XQueryTypeCache m_typeCache;
}

/* __EOF__ */
