/*
 * Streams the attributes of each X element from its input, in input order, using XContent's
 * attribute axis.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Operator for navigating XElement attributes.
 */
public class XAttributes extends XContent {

  public XAttributes(Context unorderedContext, Context orderedContext, TokenIterator[] args) {
    super(unorderedContext, orderedContext, args, ATTRIBUTE_AXIS);
  }
}
