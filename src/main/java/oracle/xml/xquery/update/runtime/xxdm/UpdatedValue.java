/*
 * Flattens attribute and element X tokens from one input into a stream of plain atomic values.
 * Only values marked with the update kind given at construction, or with NONE, are kept. Each
 * input node's typed value is opened and drained before the next node is read, and subclasses can
 * wrap that iterator through getIterator or change the selection through nextToken.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.XAtomicToken;
import oracle.xml.xquery.update.xxdm.XAttributeToken;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.update.xxdm.XToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for getting typed values, depending on update kind.
 */
abstract class UpdatedValue extends FirstOrderIterator {

  /**
   * Selected update kind; for example, with DELETED selected, a typed value holding one CREATED
   * and one DELETED atomic yields only the DELETED one.
   */
  private int m_updateKind;
  private boolean m_done;
  /**
   * Typed-value iterator of the node being read, or null between nodes; subclasses read from it in
   * nextToken.
   */
  protected TokenIterator m_current;

  public UpdatedValue(Context unorderedContext, Context orderedContext, TokenIterator[] args, int updateKind) {
    super(unorderedContext, orderedContext, args);
    m_updateKind = updateKind;
  }

  @Override
  protected void init() {
    m_done = false;
    m_current = null;
  }

  @Override
  protected void deinit() throws XQueryException {
    // The current typed value is still open if iteration stopped partway through a node, so it is
    // closed here.
    if (m_current != null) {
      m_current.close();
      m_current = null;
    }
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    if (m_done) {
      return null;
    }
    if (m_current == null) {
      // Each input item is expanded into its whole typed value; the next item is read
      // once that value is exhausted.
      XToken token = (XToken) m_subIters[0].next();
      if (token == null) {
        m_done = true;
        return null;
      }
      switch (token.getXKind()) {
      case XToken.XKind.X_ATTRIBUTE: // attribute
        m_current = ((XAttributeToken) token).getTypedValue();
        break;
      case XToken.XKind.X_ELEMENT: // element
        m_current = ((XElementToken) token).getTypedValue();
        break;
      default:
        throw new IllegalArgumentException(token.toString());
      }
      // The subclass hook runs before open, so any wrapper is what gets opened.
      m_current = getIterator(m_current);
      m_current.open();
    }

    AtomicToken typedValue = nextToken();
    if (typedValue != null) {
      return typedValue;
    }

    // no more values in the typed value
    m_current.close();
    m_current = null;
    // The recursive call reads the next node, so nodes with no matching values are skipped, one
    // call level per skipped node.
    return fetchNext();
  }

  protected TokenIterator getIterator(TokenIterator current) throws XQueryException {
    return current;
  }

  /**
   * Skips atomics whose kind matches neither the selected kind nor NONE, and returns the plain
   * value inside the first one that matches.
   */
  protected AtomicToken nextToken() throws XQueryException {
    while (m_current.hasNext()) {
      XAtomicToken atomic = (XAtomicToken) m_current.next();
      int updateKind = atomic.getUpdateKind();
      if (updateKind == m_updateKind || updateKind == XToken.UpdateKind.NONE) {
        return atomic.getValue();
      }
    }
    // no more values
    return null;
  }
}
