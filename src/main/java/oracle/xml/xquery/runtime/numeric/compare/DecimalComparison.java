package oracle.xml.xquery.runtime.numeric.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base class for decimal comparisons; subclasses implement compare and can rely on receiving
 * decimal tokens, because execute promotes integer operands first.
 */
public abstract class DecimalComparison extends ComparisonIterator
{
  protected DecimalComparison(Context ctx, Context parentCtx,
                              TokenIterator [] subIters)
  {
    super(ctx, parentCtx, subIters);
  }

  /**
   * Reads one token from each of the two sub-iterators, promotes integer
   * operands to decimals and returns the result of the comparison as a
   * boolean token.
   *
   * @return the boolean result token, or <code>null</code> if either
   *         operand is empty
   */
  protected Token execute() throws XQueryException
  {
    Token lToken = m_subIters[0].next();
    // When the left operand is empty, the right iterator is never read and the comparison yields
    // no result.
    if (lToken == null)
    {
      return null;
    }

    Token rToken = m_subIters[1].next();
    if (rToken == null)
    {
      return null;
    }

    /* Convert integer operands (kind 3089) to decimal values */
    if (lToken.getKind() == Token.Kind.INTEGER)
    {
      // Promotion is needed because subclasses cast both operands to DecimalToken, and an integer
      // token would fail that cast.
      lToken = m_tokenFactory.createDecimal((IntegerToken) lToken);
    }

    if (rToken.getKind() == Token.Kind.INTEGER)
    {
      rToken = m_tokenFactory.createDecimal((IntegerToken) rToken);
    }

    return m_tokenFactory.createBoolean(compare(lToken, rToken, null));
  }
}
