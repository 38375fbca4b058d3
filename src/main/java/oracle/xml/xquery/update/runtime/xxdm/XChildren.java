/*
 * Streams the child X tokens of each X element from its input, in input order, via XContent's
 * child axis.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Operator for navigating XElement children.
 */
public class XChildren extends XContent {

  public XChildren(Context unorderedContext, Context orderedContext, TokenIterator[] args) {
    super(unorderedContext, orderedContext, args, CHILD_AXIS);
  }
}
