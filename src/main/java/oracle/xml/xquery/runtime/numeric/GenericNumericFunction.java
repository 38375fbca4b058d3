/*
 * Dispatches a one-argument numeric function on the runtime type of its input. execute returns
 * null for an empty first argument; otherwise exec maps the token to an XQuery type through the
 * static context and calls the double, float, decimal or integer handler that subclasses supply.
 * The nested TypeCheck derives the function's static return type from its first argument's type.
 */
package oracle.xml.xquery.runtime.numeric;

import java.lang.reflect.UndeclaredThrowableException;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.NumericFunctionReturnTypeCreatingVisitor;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base class for numeric functions.
 */
public abstract class GenericNumericFunction extends FunctionIterator {
  public GenericNumericFunction(Context ctx, Context staticContext, TokenIterator[] subIters) {
    super(ctx, staticContext, subIters);
  }
  
  /**
   * Only the first argument is read here; a subclass that takes a second argument reads it itself.
   */
  protected final Token execute()  throws XQueryException {
    if (m_subIters[0].hasNext())
      return exec(m_subIters[0]);
    else
      return null;
  }
  
  public final Token exec(TokenIterator it) throws XQueryException {
    Token in = it.next();
    if (XQRL.DEBUG_RUNTIME && in==null)
      throw new IllegalArgumentException("Illegal empty sequence");
    // An unknown type is reported as a user error with the token's type name. Any type outside the
    // numeric branches falls through to the IllegalArgumentException at the end.
    XQueryType type = m_staticContext.getTokenTypeMapper().getXQueryType(in);
    
    if (type == null) {
      reportUserError(XQueryTypeException.BAD_TYPE, in.getTypeQName().canonicalString());
    } else if (type.isSubtypeOf(XQueryType.DOUBLE)) {
      return exec((DoubleToken)in);
    } else if (type.isSubtypeOf(XQueryType.FLOAT)) {
      return exec((FloatToken)in);
    } else if (type.isSubtypeOf(XQueryType.DECIMAL)) {
      // Integer is tested inside the decimal branch because xs:integer is a subtype of xs:decimal.
      // Without this test, integers would reach the decimal handler and lose their integer type.
      if (type.isSubtypeOf(XQueryType.INTEGER)) {
        return exec((IntegerToken)in);
      } else {
        return exec((DecimalToken)in);
      }
    }
    throw new IllegalArgumentException("Unexpected type " + type + " (expected a numeric type)");
  }
  
  protected abstract Token exec(DoubleToken in)  throws XQueryException;

  protected abstract Token exec(FloatToken in)  throws XQueryException;

  protected abstract Token exec(DecimalToken in)  throws XQueryException;
  
  /**
   * Floor, round and similar functions leave an integer's value unchanged; a derived type such as
   * xs:byte is given back as xs:integer.
   */
  protected Token exec(IntegerToken in)  throws XQueryException {
    return m_context.getTokenFactory().createInteger(in.getIntegerValue());
  }
  
  public static class TypeCheck extends PolymorphicFunctions.TypeCheckInterface {
    public XQueryType typeCheck(FirstOrderExpression expr, boolean bound, 
				boolean isEmptyListElim) throws XQueryException {
      // The return type follows the numeric type of the first argument;
      // none and empty-sequence types pass through unchanged.
      XQueryType argType = ((Expression)expr.getArguments().get(0)).returnType(bound);
      if (!(argType.equals(XQueryType.NONE) || argType.equals(XQueryType.EMPTY_SEQ)))
        return XQueryType.of(argType.visit(NumericFunctionReturnTypeCreatingVisitor.INSTANCE), expr.getContext().getTypeManager());
      else
        return argType;
    }
    
    /**
     * returnType cannot throw a checked exception, so a type-check failure is rethrown wrapped in
     * UndeclaredThrowableException. It always passes true for isEmptyListElim.
     */
    public XQueryType returnType(FirstOrderExpression expr, boolean bound) {
      try {
        return typeCheck(expr, bound, true);
      } catch (XQueryException e) {
        throw new UndeclaredThrowableException(e);
      }
    }
  }
}
