/*
 * Streams the attributes or the children of every X element read from one sub-iterator, joined in
 * input order. A small state machine drives it. ST_START reads the next element and opens its
 * content for the chosen axis, and ST_NEXT returns content tokens until they run out, then closes
 * the content and returns to ST_START. ST_DONE ends the stream once the input is exhausted.
 */
package oracle.xml.xquery.update.runtime.xxdm;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.xxdm.XElementToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Operator for navigating content of a XElement.
 *
 */
class XContent extends FirstOrderIterator {

  // Axes
  //

  /** Attribute axis. */
  public static final int ATTRIBUTE_AXIS = 0;
  /** Child axis. */
  public static final int CHILD_AXIS = 1;

  // States
  //

  private static final int ST_DONE = 0;
  private static final int ST_START = 1;
  private static final int ST_NEXT = 2;

  // Fields
  //

  private int m_axis;
  /**
   * m_content is open only in ST_NEXT, which is why deinit closes it only in that state.
   */
  private int m_state;
  private TokenIterator m_content;

  // Constructors
  //

  /**
   * Constructor for axis.
   * 
   * @param unorderedContext parent context
   * @param orderedContext parent context
   * @param args subiterator returning nodes
   * @param axis ATTRIBUTE_AXIS or CHILD_AXIS
   */
  protected XContent(Context unorderedContext, Context orderedContext, TokenIterator[] args, int axis) {
    super(unorderedContext, orderedContext, args);
    m_axis = axis;
  }

  // Init / Deinit
  //

  @Override
  protected void init() {
    m_state = ST_START;
  }

  @Override
  protected void deinit() throws XQueryException {
    if (m_state == ST_NEXT) {
      m_content.close();
      m_content = null;
    }
  }

  // Iteration
  //

  @Override
  protected Token fetchNext() throws XQueryException {
    for (;;) {
      switch (m_state) {
      case ST_DONE:
        return null;
      case ST_START:
        Token token = m_subIters[0].next();
        if (token == null) {
          m_state = ST_DONE;
          return null;
        }
        m_state = ST_NEXT;
        // Each input token must be an XElementToken; any other kind fails this cast.
        XElementToken node = (XElementToken) token;
        // Any axis value other than ATTRIBUTE_AXIS selects the children.
        m_content = m_axis == ATTRIBUTE_AXIS ? node.getAttributes() : node.getChildren();
        m_content.open();
        break;
      case ST_NEXT:
        token = m_content.next();
        if (token != null) {
          return token;
        }
        m_content.close();
        m_state = ST_START;
        // Looping in the same call lets an element with no content be skipped, so the next element
        // is read without returning null.
        continue;
      default:
        throw new IllegalStateException();
      }
    }
  }
}
