/*
 * Passes the tokens of its single sub-plan through unchanged while counting the items they form,
 * readable through getCount. The ItemIterator walks one item at a time; when it runs dry and the
 * sub-plan still has tokens, fetchNext rebinds it to the next item and adds one.
 */
package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class ItemCounter extends FirstOrderIterator {

  public ItemCounter(Context ctx1,
             Context ctx2,
             TokenIterator[] subPlans) {
    super(ctx1, ctx2, subPlans);

  }

  private final ItemIterator m_ii = new ItemIterator();
  private int m_counter;

  public int getCount() {
    return m_counter;
  }

  protected final void init() throws XQueryException {
    super.init();

    if (XQRL.DEBUG_RUNTIME) {
      assertArity(1,1);
    }

    /*
     * Position on the first item; it counts as 1 if present.
     */
     m_ii.bind(m_subIters[0]);
     m_ii.open();
     m_counter = (m_ii.hasNext())?1:0;

  }

  protected final void deinit() throws XQueryException
  {
    m_ii.close();
    super.deinit();
  }

  protected Token fetchNext() throws XQueryException {
    if (m_ii.hasNext()) {
      return m_ii.next();
    } else if (m_subIters[0].hasNext()) {
      m_ii.close();
      // The count rises before the new item's first token is returned, so getCount read mid-stream
      // includes the item being read.
      m_counter++;
      m_ii.bind(m_subIters[0]);
      m_ii.open();

      return m_ii.next();
    }

    return null;
  }
}
