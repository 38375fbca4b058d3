/*
 * Type specifier that points at another XQueryType, and that target can be replaced after
 * construction. Printing, schema output and the effective type all go to the target. Visiting
 * walks the target's tree form and wraps any rewritten tree in a new reference, leaving this one
 * unchanged.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.tokens.BasicTokenFactory;

public final class XQueryTypeReference extends XQueryTypeSpecifier {
  
  /**
   * May be null through the factory or setToType; toString prints it as "null" and equals accepts
   * it, but toXMLSchema and visit need it to be non-null.
   */
  private XQueryType m_toType;

  //--------------------------------------------------------
  // Equality
  //--------------------------------------------------------
  
  public boolean equals(Object obj) {
    if (obj == this) { return true; }
    if (obj == null) { return false; }
    
    // a reference to none equals none
    if (obj.equals(XQueryType.NONE) && 
        XQueryType.NONE.equals(m_toType)) { return true; }
    
    if ( obj.getClass() != getClass()) { return false; }
    
    XQueryTypeReference  other = (XQueryTypeReference)obj;
    
    // A null target equals only another reference that also has a null target.
    if ( m_toType == null) { return other.m_toType == null; }
    
    return m_toType.equals(other.m_toType);
  }
  
  //--------------------------------------------------------
  // Factory method. Constructor is private.
  //--------------------------------------------------------
  
  public static XQueryTypeReference of(XQueryType toType) {
    return new XQueryTypeReference(toType);
  }
  
  //--------------------------------------------------------
  // Getter / setter
  //--------------------------------------------------------
  public void setToType(XQueryType type) {
      m_toType=type;
      
      // A null target is still stored; a stack trace is printed to standard error and no exception
      // is thrown.
      if (m_toType == null) {
          Throwable t = new Throwable("whoa null"); t.printStackTrace();          
      }
      
  }

  //--------------------------------------------------------
  // Overriding abstract methods
  //--------------------------------------------------------
  public String toString() {
    return "{ " + ((m_toType != null) ? m_toType.toString(false) : "null") + " }";
  }
  
  //--------------------------------------------------------
  // Reference specific methods
  //--------------------------------------------------------
  public XQueryType toType() { return m_toType; }

  //--------------------------------------------------------
  // Clears the cached toString of the referenced type
  //--------------------------------------------------------
  boolean clearToString() {
      // Returns false when there is no target, otherwise whatever the target's call returns.
      return (m_toType != null ? m_toType.hack_clearToString() : false);
  }
  
  //--------------------------------------------------------
  // recursive methods
  //--------------------------------------------------------
  XQueryType effectiveType() {
    // Returns the target itself, possibly null, without unwrapping any further references.
    return m_toType;
  }

  void toXMLSchema(XMLSchemaGenerator schema) {
      
      // A named target is written by its name; an anonymous target is written as an untyped-atomic
      // token holding its string form.
      schema.addAttribute(XMLSchemaGenerator.TYPE_ATTRIBUTE,
          (m_toType.name() != null) ? m_toType.name() :
                                      BasicTokenFactory.INSTANCE.createUntypedAtomic(m_toType.toString()));
  }
  
  //--------------------------------------------------------
  // visitor interface
  //--------------------------------------------------------
  @Override
  XQueryTypeSpecifier visit(XQueryTypeNode.Visitor visitor, int flags) {
    final XQueryTypeNode nel =  m_toType.asTree();
    final XQueryTypeNode nel2 = nel.visit(visitor, flags);
    // When the visitor stops, the reference is returned unchanged, whatever the tree visit
    // produced.
    if (visitor.stop())  { return this; }
    // A new XQueryType is built from the rewritten tree with the old target's lossy flag and
    // cache; if the tree was not replaced, this reference is returned.
    return  (visitor.create() && (nel2 != nel)) ?
       // create a new reference to the changed type
      of(XQueryType.of(nel2, m_toType.isLossy(), m_toType.cache())) :
      this;
  }
  
  //--------------------------------------------------------
  // Constructor
  //--------------------------------------------------------
  private XQueryTypeReference( XQueryType toType) {
      m_toType=toType;
  }
}
