/*
 * Base for numeric functions whose argument must already have one XQuery type. execute reads the
 * first argument's token and passes it to exec, returning null when the argument is empty.
 * Subclasses name the type through getRequiredType and cast the token to match.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base class for numeric functions.
 */
public abstract class NumericFunction extends FunctionIterator {
  public NumericFunction(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  
  protected final Token execute()  throws XQueryException {
    if (m_subIters[0].hasNext()) {
      Token in = m_subIters[0].next();
      // Type checks run only under debug runtime checks. Without them, exec receives the token
      // unchecked, and a token of another type would fail at the subclass's cast.
      if (XQRL.DEBUG_RUNTIME) {
        if (in==null)
          throw new IllegalArgumentException("Illegal empty sequence");
        XQueryType type = m_staticContext.getTokenTypeMapper().getXQueryType(in);
        if (type == null)
          reportUserError(XQueryTypeException.BAD_TYPE, in.getTypeQName().canonicalString());
        XQueryType expectedType = getRequiredType();
        if (!type.isSubtypeOf(expectedType))
          throw new IllegalArgumentException("Unexpected type " + type + " (expected " + expectedType.name().canonicalString() + ")");
      }
      return exec(in);
    } else {
      return null;
    }
  }
  
  protected abstract Token exec(Token in) throws XQueryException;
  
  protected abstract XQueryType getRequiredType();
  
}
