/*
 * Shared base for decimal functions that change the number of fraction digits. exec reads an
 * optional precision from the second argument and checks it. It then passes integer operands
 * straight through and hands decimal operands to the subclass's apply. getRequiredType names
 * DECIMAL as the operand type.
 */
package oracle.xml.xquery.runtime.numeric.ext;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.numeric.NumericFunction;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

abstract class BEADecimalChangePrecision extends NumericFunction
{
  BEADecimalChangePrecision(Context ctx, Context resultCtx,
         TokenIterator[] subIters)
  {
    super(ctx, resultCtx, subIters);
  }

	protected void init() throws XQueryException {
    super.init();
    if (XQRL.DEBUG_RUNTIME)
      assertArity(1,2);
  }

  abstract public DecimalToken apply(DecimalToken dec, long precision);

  protected Token exec(Token arg) throws XQueryException
  {
    long precision = 0;
    // With only one argument the precision stays 0; with two, an empty precision sequence makes
    // the whole result empty (null).
    if (m_subIters.length == 2) {
      if (!m_subIters[1].hasNext())
        return null;
      IntegerToken intToken = (IntegerToken) m_subIters[1].next();
      precision = intToken.longValueExact();
      // A negative precision is reported as FN_BAD_ARG, with the value and the function name.
      if (precision < 0) {
        reportUserError(XQueryDynamicException.FN_BAD_ARG, Long.toString(precision),
            m_operator.getName().canonicalString());
      }
    }

    if (arg.getKind() == Token.Kind.INTEGER) // integer values are returned unchanged
      return arg;

    return apply((DecimalToken) arg, precision);
  }

  protected XQueryType getRequiredType()
  {
    return XQueryType.DECIMAL;
  }
}
