/*
 * Forwards the tokens of the first N items of the first sub-iterator. N is read once from the
 * second sub-iterator as an integer, or as a decimal rounded by DecimalRound. Items are streamed
 * one at a time through one ItemIterator, and a counter stops the output after N items.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.numeric.DecimalRound;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class FirstN extends FirstOrderIterator
{
  /**
   * Null until the first call has read N; after that it is rebound to each following item.
   */
  private ItemIterator m_item;
  /**
   * One-based number of the item currently being forwarded.
   */
  private long m_c;
  private long m_N;

  public FirstN(Context ctx, Context aCtx, TokenIterator[] aSubIters)
  {
    super(ctx, aCtx, aSubIters);
  }

  protected final void init()
  {
    m_item = null;
    m_c = 0;

    if (XQRL.DEBUG_RUNTIME)
      assertArity(2, 2);
  }

  protected final Token fetchNext()
    throws XQueryException
  {
    if (m_item == null)
    {
      final Token tokN = m_subIters[1].next();
      if (XQRL.DEBUG_RUNTIME)
      {
        if (tokN == null)
          throw new IllegalArgumentException(String.valueOf(tokN));
        // only integer (3089) and decimal (3079) tokens are allowed
        if (tokN.getKind() != Token.Kind.INTEGER && tokN.getKind() != Token.Kind.DECIMAL)
          throw new IllegalArgumentException(String.valueOf(tokN));
      }
      if (tokN.getKind() == Token.Kind.DECIMAL) //DECIMAL
        m_N = DecimalRound.round(((DecimalToken) tokN).getDecimalValue()).longValue();
      else //INTEGER
        m_N = ((IntegerToken) tokN).longValueExact(); // may throw if not in range
      if (XQRL.DEBUG_RUNTIME && m_subIters[1].hasNext())
          throw new IllegalArgumentException("only one item expected");
      // A zero or negative N gives an empty result without touching the first input.
      if (m_N < 1)
        return null;
      m_c = 1;
      if (!m_subIters[0].hasNext())
        return null;
      m_item = new ItemIterator(m_subIters[0]);
      m_item.open();
    }
    {
      final Token tokK = m_item.next();
      if (tokK != null)
        return tokK;
    }
    // the current item is done, move to the next one
    m_item.close();
    m_c++;
    // With N = 2 and items a, b, c, a is item 1 and b is item 2; after b the counter reaches 3,
    // which exceeds 2, so c is never read.
    if (m_c > m_N)
      return null;
    if (!m_subIters[0].hasNext())
      return null;
    m_item.bind(m_subIters[0]);
    m_item.open();
    return m_item.next();
  }
}
