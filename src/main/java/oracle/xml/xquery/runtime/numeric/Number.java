/*
 * Converts its single argument to xs:double through a DoubleCast. It returns NaN instead of an
 * error when the value cannot be cast, and NaN when the argument is empty.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.typing.DoubleCast;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Number extends FunctionIterator {
  public Number(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  
  /**
   * Built in setTokenFactory because the cast needs the token factory, so exec must not run before
   * that call.
   */
  private DoubleCast m_double;
  public void setTokenFactory(TokenFactory tkf) {
    super.setTokenFactory(tkf);
    m_double = new DoubleCast(m_context.getSimpleXMLValidator(m_staticContext), m_tokenFactory);
  }
  
  /**
   * Validate the number of sub-iterators.
   */
  protected final void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1, 1);
  }
  
  public final Token exec(TokenIterator it) throws XQueryException {
    try {
    return m_double.cast(it.next());
    } catch (XQueryException e){

      // Only a failure equal to one of these two errors becomes NaN; any other exception is
      // rethrown unchanged.
      if (!(e.equals(XQueryDynamicException.BAD_CAST_OR_CTOR_VAL) ||
	    e.equals(XQueryTypeException.BAD_TYPE))){
	throw e;
      }
	return m_tokenFactory.createDouble(Double.NaN);
    }
  }
  
  protected final Token execute() throws XQueryException {
    // An empty argument gives NaN rather than an empty (null) result.
    if (m_subIters[0].hasNext())
      return exec(m_subIters[0]);
    else
      return m_tokenFactory.createDouble(Double.NaN);
  }
  
}
