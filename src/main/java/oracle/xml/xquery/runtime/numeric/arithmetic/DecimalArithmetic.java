/*
 * Base for the binary decimal operators. Its execute pulls one token from each of two
 * sub-iterators and promotes any integer token to a decimal. It then hands the pair to the
 * subclass's operate, which can therefore cast both arguments to DecimalToken.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.ArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class DecimalArithmetic extends ArithmeticIterator {
  protected DecimalArithmetic(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
    super(staticContext, dynamicContext, subIters);
  }

  @Override
  protected Token execute() throws XQueryException {
    // The first operand is read before the second, so an empty first operand returns null without
    // touching the second sub-iterator.
    Token t1 = m_subIters[0].next();

    if (t1 == null)
      return null;

    Token t2 = m_subIters[1].next();

    // An empty second operand also yields null, and no arithmetic is done.
    if (t2 == null)
      return null;

    // 3089 is the integer token kind; promote integers to decimals
    if (t1.getKind() == Token.Kind.INTEGER)
      t1 = m_tokenFactory.createDecimal((IntegerToken)t1);
    
    if (t2.getKind() == Token.Kind.INTEGER)
      t2 = m_tokenFactory.createDecimal((IntegerToken)t2);
      
    // Tokens of kinds other than integer reach operate unchanged.
    return operate(t1, t2);
  }
}
