/*
 * Base for the unary decimal operators. Its execute takes a single token from the one
 * sub-iterator, promotes an integer to a decimal and passes the result to operate.
 */
package oracle.xml.xquery.runtime.numeric.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.arithmetic.UnaryArithmeticIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class DecimalUnaryArithmetic extends UnaryArithmeticIterator {
  protected DecimalUnaryArithmetic(Context staticContext, Context dynamicContext, TokenIterator[] subIter) {
    super(staticContext, dynamicContext, subIter);
  }
  
  @Override
  protected Token execute() throws XQueryException {
    // Only the first sub-iterator is read, and only once per call.
    Token t1 = m_subIters[0].next();
    
    // An empty operand yields null, and operate is not called.
    if (t1 == null)
      return null;
    
    // 3089 is the integer token kind; promote integers to decimals
    if (t1.getKind() == Token.Kind.INTEGER)
      t1 = m_tokenFactory.createDecimal((IntegerToken)t1);
    
    return operate(t1);
  }
}
