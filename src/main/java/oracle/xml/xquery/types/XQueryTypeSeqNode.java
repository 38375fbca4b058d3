/*
 * Binary sequence type node, left part then right part. The factory collapses trivial cases before
 * it creates a node. Plus detection recognises X paired with X* as X+. Schema output writes a
 * flattened sequence element, a list element for a repeated atomic or simple item, or the repeated
 * item alone.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;

public final class  XQueryTypeSeqNode extends XQueryTypeBinaryNode {
  public short kind() { return XQueryTypeNode.Kind.SEQ; }
  
  public static XQueryTypeNode of(XQueryTypeNode left, XQueryTypeNode right) {
    // The order of checks matters: a null side gives null, NONE on the left gives NONE, and
    // EMPTY_SEQ on either side returns the other side, so of(EMPTY_SEQ, X) is X and of(EMPTY_SEQ,
    // EMPTY_SEQ) is EMPTY_SEQ.
    if (left == null || right == null)         { return null; }
    if (left == XQueryTypeNode.NONE) { return XQueryTypeNode.NONE; }
    if (left == XQueryTypeNode.EMPTY_SEQ)      { return right; }
    if (right  == XQueryTypeNode.EMPTY_SEQ)    { return left; }

    return new XQueryTypeSeqNode(left, right);
  }

  public XQueryTypeNode plusTypeNode() { return doPlusTypeNode(true); }

  /**
   * Behaves like plusTypeNode: both pass true, so the item must be the identical object, not just
   * an equal one.
   */
  public XQueryTypeNode plusByDefinitionTypeNode() { return doPlusTypeNode(true); }

  private XQueryTypeNode doPlusTypeNode(boolean exactmatch) {
    XQueryTypeNode n2 = null, star = null;
    
    // Matches X followed by X*, or X* followed by X, where the other side is the star's item; the
    // result is that item.
    if (this.m_n1 instanceof XQueryTypeStarNode) {
      // When both sides are star nodes, only the left one is taken as the star.
      n2   = this.m_n2;
      star = this.m_n1;
    } else if (this.m_n2 instanceof XQueryTypeStarNode) {
      n2   = this.m_n1;
      star = this.m_n2;
    }


    if (exactmatch) {
      // For X and X*, the result is X when X is the star's item object itself; any other shape
      // gives null.
      return (n2 == null || n2 != star.starTypeNode() ?
        null :
        n2);
    } else {
      return (n2 == null || !n2.equals(star.starTypeNode()) ?
        null :
        n2);
    }
  }

  public XQueryTypeNode      visit(Visitor visitor, int flags) {
    // Works in pre-order: the visitor sees this node first, then the left child, then the right
    // child, and a stop at any step returns that step's result at once.
    XQueryTypeNode nel = visitor.visit(this, flags);
    if (visitor.stop()) { return nel; }
    XQueryTypeNode n1    = m_n1.visit(visitor, flags);
    if (visitor.stop()) { return n1; }
    XQueryTypeNode n2    = m_n2.visit(visitor, flags);
    if (visitor.stop()) { return n2; }
    // A rebuilt node goes through of, with null children replaced by EMPTY_SEQ so that they drop
    // out; if nothing changed, this node is returned.
    return (visitor.create() && (n1 != m_n1 || n2 != m_n2)) ?
      of(n1 != null ? n1 : XQueryTypeNode.EMPTY_SEQ,
            n2 != null ? n2 : XQueryTypeNode.EMPTY_SEQ) :
      this;
  }

  String toString(boolean serializing) {
    // A cached string is returned as is; otherwise the text is built on every call and is not
    // stored here.
    if (m_toString != null)
      return m_toString;
    
    // When one side's star item is the other side, prints that side followed by '+' instead of the
    // pair.
    if (m_n1.starTypeNode() == m_n2) {
      return m_n2.toString(serializing) + '+';
    }
    else if (m_n2.starTypeNode() == m_n1) {
      return m_n1.toString(serializing) + '+';
    }
    else { return "(" + m_n1.toString(serializing) + "," + m_n2.toString(serializing) + ")"; }
  }

  void toXMLSchema(XMLSchemaGenerator schema, int flags)
    throws XQueryException {
    XQueryTypeNode plus = plusTypeNode();
    
    if (plus == null) {
      schema.addBeginElement(XMLSchemaGenerator.SEQUENCE_ELEMENT, flags);
    
      // Nested sequences become sibling children of a single sequence element.
      flattenSeqSchema(schema, m_n1, flags);
      flattenSeqSchema(schema, m_n2, flags);

      // With 0x10 set, the first pass left out attributes; a second pass with 0x20 writes only the
      // attributes, so they come after all other children.
      if ((flags & 0x10) != 0) {
        flattenSeqSchema(schema, m_n1, 32);
        flattenSeqSchema(schema, m_n2, 32);
      }
      
      schema.addEndElement();
    } else if (plus instanceof XQueryTypeAtomicNode ||
               plus instanceof XQueryTypeSimpleNode) {
      schema.addBeginElement(XMLSchemaGenerator.LIST_ELEMENT, 0);
      
      if (plus instanceof XQueryTypeAtomicNode) {
        schema.addAttribute(XMLSchemaGenerator.ITEMTYPE_ATTRIBUTE,
                                  plus.name());
      } else {
        // simple item type is written inline
        plus.toXMLSchema(schema, 0);
      }
      
      schema.addEndElement();
    } else {
      // Any other repeated item is written on its own with flags 2.
      plus.toXMLSchema(schema, 2);
    }
  }

  //--------------------------------------------------------
  // Constructor
  //--------------------------------------------------------
  private XQueryTypeSeqNode(XQueryTypeNode n1, XQueryTypeNode n2) {
    super(n1,n2);
  }

  private void flattenSeqSchema(XMLSchemaGenerator schema,
                                XQueryTypeNode      tree,
                                int                 flags)
    throws XQueryException {
    
    // Recurses into both children, so ((e1, @a), e2) yields the leaves e1, @a, e2 in that order;
    // each leaf is written with flags 0.
    if (tree instanceof XQueryTypeSeqNode) {
      flattenSeqSchema(schema, ((XQueryTypeSeqNode)tree).m_n1, flags);
      flattenSeqSchema(schema, ((XQueryTypeSeqNode)tree).m_n2, flags);
    } else {
      boolean isattr = tree instanceof XQueryTypeAttributeNode;
      // 0x10 skips attributes, 0x20 writes only attributes
      if (((flags & 0x10)   == 0 ||
            !isattr) &&
           ((flags & 0x20) == 0 ||
            isattr)) {
        tree.toXMLSchema(schema, 0);
      }
    }
  }

}
