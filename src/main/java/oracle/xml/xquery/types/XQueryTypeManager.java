package oracle.xml.xquery.types;

import oracle.xml.xquery.tokens.QualifiedName;

/**
 * The interface for accessing the user-defined types, elements, attributes
 * accessible from within a compiler environment.
 */
public interface XQueryTypeManager {
  /**
   * Registered declarations are visible to this manager and to lookups through child managers.
   */
  void addAttribute(QualifiedName name, XQueryType t);


  void addElement(QualifiedName name, XQueryType t);


  void addNamedType(XQueryType t);

  
  /**
   * Nesting level of this manager among its parents.
   */
  int depth();

  /** Returns the attribute declaration; possibly inherited from a parent.
   */
  XQueryType findAttribute(QualifiedName name);


  /** Returns the element declaration; possibly inherited from a parent.
   */
  XQueryType findElement(QualifiedName name);

  /** Returns the named type; possibly inherited from a parent.
   */
  XQueryType findType(QualifiedName name);

  XQueryTypeCache getTypeCache();


  void setTypeCache(XQueryTypeCache typeCache);

  /**
   * Returns {@code null} if this is the root.
   */
  XQueryTypeManager getParent();
}
