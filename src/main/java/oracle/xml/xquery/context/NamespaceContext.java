package oracle.xml.xquery.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryStaticException;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Namespace;

/**
 *  Namespace context has maps of namespace bindings. The map is hierarchical. 
 *  The child map inherits the bindings from the parent. Child binding with 
 *  the same prefix overrides the binding in the parent scope if any.
 */
public class NamespaceContext implements NamespaceBindings {
  
  public static final int EXPECTED_COUNT_UNKNOWN = -1;
  
  private final NamespaceContext m_parent;

  private final boolean m_isActive;
  
  /**
   * Namespace bindings of the current scope, keyed by prefix. A null prefix
   * is stored under the empty string.
   */
  private final Map<String, NamespaceBinding> m_prefixNamespaceMap;
  
  /**
   * Annotation associated with this namespace context; reset to 0 by clear().
   */
  private int m_annotation;

  private volatile List<NamespaceBinding> m_inscopeNamespaces;
  
  /**
   * Creates a new namespace context holding the given bindings. A namespace
   * context is used directly as the parent of the new context.
   */
  public static NamespaceContext newInstance(NamespaceBindings nsBindings) {
    if(nsBindings instanceof NamespaceContext) {
      return NamespaceContext.newInstance((NamespaceContext) nsBindings, true, EXPECTED_COUNT_UNKNOWN);
    } else {
      NamespaceContext ctx = NamespaceContext.newInstance((NamespaceContext) null);
      if(nsBindings == null) {
        return ctx;
      }
      List<NamespaceBinding> bindings = nsBindings.getNamespaceBindings();
      for(NamespaceBinding b:bindings) {
        ctx.addNamespace(b);
      }
      return ctx;
    }
  }

  /**
   * Creates a child scope of the parent scope.
   */
  public static NamespaceContext newInstance(NamespaceContext parent) {
    return new NamespaceContext(parent, true, EXPECTED_COUNT_UNKNOWN);
  }
  
  /**
   * Creates a context with the specified expected number of namespace bindings. 
   */
  public static NamespaceContext newInstance(NamespaceContext parent, int expectedMaxSize) {
    return new NamespaceContext(parent, true, expectedMaxSize);
  }

  /**
   * Creates a child scope which is active or inactive. 
   */
  public static NamespaceContext newInstance(NamespaceContext parent, boolean isActive) {
    return new NamespaceContext(parent, isActive, EXPECTED_COUNT_UNKNOWN);
  }

  /**
   * Creates an active or inactive context with the specified expected number of namespace bindings. 
   */
  public static NamespaceContext newInstance(NamespaceContext parent, boolean isActive, int expectedMaxSize) {
    return new NamespaceContext(parent, isActive, expectedMaxSize);
  }

  /**
   * Constructor.
   * @param parent Parent context, could be null.
   * @param isActive if this context is active
   * @param expectedMaxSize Expected max number of namespace bindings. 
   */
  protected NamespaceContext(NamespaceContext parent, boolean isActive, int expectedMaxSize) {
    m_parent = parent;
    m_isActive = isActive;
    
    // half again the expected size, or 12 when the size is unknown
    final int initialCapacity = (expectedMaxSize > 0)
        ? expectedMaxSize + (expectedMaxSize / 2)
        : 12
    ;
    final Map<String, NamespaceBinding> t = new LinkedHashMap<String, NamespaceBinding>(initialCapacity);
    m_prefixNamespaceMap = t;
  }

  /**
   * Returns in-scope namespace bindings, including inherited ones.
   * 
   * @return List of <tt>NamespaceBinding</tt> objects
   */
  @Override
  public List<NamespaceBinding> getNamespaceBindings() {
    return getInScopeNamespaces();
  }

  /**
   * Returns this object itself.
   */
  @Override
  public NamespaceBindings detachNamespaceBindings() {
    return this;
  }
  
  @Override
  public boolean isSameNamespaceBindings(NamespaceBindings nsBindings) {
    return (this == nsBindings);
  }

  /**
   * Clears namespace context.
   */
  public void clear() {
    m_prefixNamespaceMap.clear();
    m_inscopeNamespaces = null;
    m_annotation = 0;
  }

  /**
   * Returns parent context.
   */
  public NamespaceContext getParent() {
    return m_parent;
  }

  /**
   * Sets annotation.
   */
  public void setAnnotation(int mode) {
    m_annotation = mode;
  }
  
  /**
   * Gets annotation.
   */
  public int getAnnotation() {
    return m_annotation;
  }

  /**
   * Adds namespace to this context.
   */
  public void addNamespace(String prefix, String uri) {
    addNamespace(new Namespace(prefix, uri));
  }

  /**
   * Adds namespace to this context.
   */
  public void addNamespace(NamespaceBinding b) {
    final Map<String, NamespaceBinding> map = m_prefixNamespaceMap;
    String prefix = maskNullPrefix(b.getPrefix());

    b = b.materializeNamespaceBinding();
    map.put(prefix, b);
    m_inscopeNamespaces = null;
  }

  /**
   * Returns namespace binding for a namespace prefix in 
   * this scope only.
   */
  public NamespaceBinding getNamespaceLocal(String prefix) {
    final Map<String, NamespaceBinding> map = m_prefixNamespaceMap;
    prefix = maskNullPrefix(prefix);
    return map.get(prefix);
  }

  /**
   * Returns namespace binding for a namespace.
   * The prefix could be unbound one, i.e. empty.
   */
  public NamespaceBinding getNamespace(String prefix) {
    return getNamespace(prefix, '\0', false);
  }

  /**
   * Returns the URI bound to a namespace prefix in scope, skipping
   * inactive scopes.
   *    
   * @return URI or a null value
   */
  @Override
  public String getNamespaceBindingForPrefix(String prefix) {
    NamespaceBinding b = getInScopeNamespace(prefix);
    return (b == null) ? null : b.getURI();
  }

  /**
   * Returns an in-scope namespace binding for a namespace prefix, skipping
   * inactive scopes.
   *    
   * @return Binding or a null value
   */
  public NamespaceBinding getInScopeNamespace(String prefix) {
    return getNamespace(prefix, '\0', true);
  }
  
  public NamespaceBinding getNamespace(String prefix, char preserveMode) {
    return getNamespace(prefix, preserveMode, false);
  }
  
  /**
   * Returns namespace binding for the given prefix. 
   * 
   * @param prefix Prefix used in the search.
   * 
   * @param preserveMode Mode; for values 2 and 4 a null or empty prefix 
   *  has no binding.
   *  
   * @param skipInactiveScopes Value <tt>true</tt> ignores the bindings of 
   *  inactive scopes.
   * 
   * @return Namespace binding or <tt>null</tt>.
   */
  private NamespaceBinding getNamespace(String prefix, char preserveMode, boolean skipInactiveScopes) {
    if(prefix == null || "".equals(prefix)) {
      switch(preserveMode) {
        case '\u0002':
        case '\u0004':
          return null;
      }
    }
    NamespaceBinding b = (skipInactiveScopes && !m_isActive) ? 
        null : m_prefixNamespaceMap.get(maskNullPrefix(prefix));
    if(b != null) {
      return isUnbinding(b) ? null : b;
    }
    return (m_parent != null) ? 
        m_parent.getNamespace(prefix, preserveMode, skipInactiveScopes) : null;
  }

  /**
   * @param prefix Prefix, could be null.
   * @return Prefix or an empty string if prefix is null.
   */
  private static String maskNullPrefix(String prefix) {
     return (prefix == null) ? "" : prefix;
  }
  
  /**
   * Helper function, resolves a name with a colon in it.
   * 
   * @param name Name to resolve
   * @param preserveMode namespace preserve mode.
   * @return Qualified name, never null.
   * @throws XQueryException if the prefix is not bound
   */
  public QNameToken resolveQName(String name, char preserveMode) throws XQueryException {
    String prefix = CompilerTools.extractPrefixFromQname(name);
    return resolveQName(name, preserveMode, prefix);
  }
  
  /**
   * Helper function, resolves a name with a colon in it.
   * 
   * @param name Name to resolve
   * @param preserveMode namespace preserve mode.
   * @param prefix Prefix of the name, could be null.
   * @return Qualified name, never null.
   * @throws XQueryException if the prefix is not bound
   */
  public QNameToken resolveQName(String name, char preserveMode, String prefix) throws XQueryException {
    final String uri;

    NamespaceBinding binding = getNamespace(prefix, preserveMode);
    if(binding != null) {
      uri = binding.getURI();
    } else {
      if(prefix != null) {
        throw XQueryStaticException.BAD_QNAME_PREFIX.create(prefix, name);
      } else {
        uri = null;
      }
    }
    String local = CompilerTools.extractLocalFromQname(name);
    return BasicTokenFactory.INSTANCE.createQName(local, uri, prefix);
  }
  
  /**
   * Getter for prefix for the specified namespace. This is very inefficient call for a case
   * when there are many namespace bindings in scope.
   */
  public String getPrefix(String uri) {
    NamespaceContext cur = this;
    while(cur != null) {
      for(NamespaceBinding nb:cur.m_prefixNamespaceMap.values()) {
        String v = nb.getURI();
        if(uri == null) {
          if(v == null) {
            return nb.getPrefix();
          } else {
            continue;
          }
        }
        if(uri.equals(v)) {
          return nb.getPrefix();
        }
      }
      cur = cur.m_parent;
    }
    return null;
  }

  /**
   * Returns in scope namespaces as a map of prefix to URI.
   */
  public Map<String, String> getAllNamespaces() {
    return getAllNamespaces(new HashMap<String, String>());
  }

  /**
   * Returns in scope namespaces including this and parent scope.
   */
  private Map<String, String> getAllNamespaces (Map<String, String> map) {
    if (m_parent != null) {
      m_parent.getAllNamespaces(map);
    }
    for(NamespaceBinding b:m_prefixNamespaceMap.values()) {
      String prefix = maskNullPrefix(b.getPrefix());
      if(isUnbinding(b)) {
        map.remove(prefix); // override
      } else {
        map.put(prefix,b.getURI());
      }
    }
    return map;
  }

  /**
   * @return In-scope namespaces of this and the parent scopes.
   */
  public List<NamespaceBinding> getInScopeNamespaces() {
    List<NamespaceBinding> ns = m_inscopeNamespaces;
    if (ns == null) { 
      ns = createInScopeNamespaces();
      m_inscopeNamespaces = ns;
    }
    return ns;
  }

  /*
   * Returns the cached in-scope namespaces, building them on top of the parent's list if needed.
   */
  private List<NamespaceBinding> getInScopeNamespacesLocal(List<NamespaceBinding> parentNS) {
    List<NamespaceBinding> m_inscopeNamespaces = this.m_inscopeNamespaces;
    if(m_inscopeNamespaces == null) {
      this.m_inscopeNamespaces = m_inscopeNamespaces = createInScopeNamespacesLocal(parentNS);
    }
    return m_inscopeNamespaces;
  }
  
  /*
   * Builds the list from the outermost parent down to this scope.
   */
  private List<NamespaceBinding> createInScopeNamespaces() {
    List<NamespaceBinding> result;
    // count parents 
    {
      int size = 0;
      for(NamespaceContext cur = this.m_parent;cur!=null;cur=cur.m_parent,++size) {
        ;
      }
      result = Collections.emptyList();
      if(size > 0) {
        NamespaceContext[] parents = new NamespaceContext[size];
        int idx=0;
        for(NamespaceContext cur = this.m_parent;cur!=null;cur=cur.m_parent,++idx) {
          parents[idx] = cur;
        }
        for(int i=size-1;i>=0;--i) {
          NamespaceContext cur = parents[i];
          result = cur.getInScopeNamespacesLocal(result);
        }
      }
    }
    return createInScopeNamespacesLocal(result);
  }
  
  
  private List<NamespaceBinding> createInScopeNamespacesLocal(List<NamespaceBinding> parentNS) {
    if(!m_isActive || m_prefixNamespaceMap.isEmpty()) {
      return parentNS;
    }
    List<NamespaceBinding> result = new ArrayList<NamespaceBinding>(m_prefixNamespaceMap.size()+parentNS.size());
    for(NamespaceBinding b:m_prefixNamespaceMap.values()) { 
      if(!isUnbinding(b)) {
        result.add(b);
      }
    }
    if(!parentNS.isEmpty()) {
      for(NamespaceBinding b:parentNS) {
        if(!m_prefixNamespaceMap.containsKey(maskNullPrefix(b.getPrefix()))) {
          result.add(b);
        }
      }
    }
    return result;
  }
  
  /**
   * Returns true if the binding has no URI. 
   */
  public static boolean isUnbinding(NamespaceBinding b) {
    return !b.hasURI();
  }
  
  /**
   * Empty namespace binding.
   */
  public static final NamespaceBindings EMPTY = new NamespaceBindings() {
    @Override
    public List<NamespaceBinding> getNamespaceBindings() {
      return Collections.emptyList();
    }
    @Override
    public String getNamespaceBindingForPrefix(String prefix) {
      return null;
    }
    @Override
    public NamespaceBindings detachNamespaceBindings() {
      return this;
    }
    @Override
    public boolean isSameNamespaceBindings(NamespaceBindings b) {
      return (this == b);
    }
  };
}
