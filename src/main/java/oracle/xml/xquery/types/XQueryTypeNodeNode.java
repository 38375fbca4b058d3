/*
 * Type nodes for node kinds, each also counted as a subtype of the generic NODE type.
 */
package oracle.xml.xquery.types;

public abstract class XQueryTypeNodeNode extends XQueryTypeNode {

  @Override
  boolean isSubtypeOf(XQueryTypeNode other) {
    return super.isSubtypeOf(other) || other == XQueryTypeNode.NODE;
  }
}
