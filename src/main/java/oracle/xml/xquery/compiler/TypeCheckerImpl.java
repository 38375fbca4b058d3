/*
 * Implements the type checker as four shared instances, one per combination of an optimistic and a
 * structural flag, handed out by createInstance. The structural flag is passed as
 * useStructuralInfo to returnType and typeCheck, and the optimistic flag is the second typeCheck
 * argument. Checking an expression temporarily wraps the context's exception listener in a
 * counting listener, so success means no errors were counted during the pass. Functions and
 * implementation details are checked through their normalized bodies, and a failure marks them as
 * having errors so later calls return false at once.
 */
package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.CountingExceptionListener;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.operators.XQueryImplementationDetails;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public class TypeCheckerImpl implements TypeChecker 
{
  
  /**
   * Note: Optimistic structural typecheck
   */
  private static final TypeCheckerImpl OPTIMISTIC_STRUCTURAL = new TypeCheckerImpl(true, true);

  /**
   * Alias for the optimistic structural instance, not a separate object.
   */
  public static final TypeCheckerImpl LD = OPTIMISTIC_STRUCTURAL;

  private static final TypeCheckerImpl OPTIMISTIC_NOT_STRUCTURAL = new TypeCheckerImpl(true, false);

  private static final TypeCheckerImpl PESSIMISTIC_NOT_STRUCTURAL = new TypeCheckerImpl(false, false);

  private static final TypeCheckerImpl PESSIMISTIC_STRUCTURAL = new TypeCheckerImpl(false, true);

  
  /**
   * Set once at construction; the instances are shared, so they hold no per-call state.
   */
  private boolean m_optimistic;
  private boolean m_structural;

  
  protected TypeCheckerImpl(boolean optimistic, boolean structural)
  {
    this.m_optimistic = optimistic;
    this.m_structural = structural;
  }

  /**
   * Never constructs a checker; the four branches cover every combination of the two flags and
   * return a cached instance.
   */
  public static TypeChecker createInstance(boolean optimistic, boolean structural)
  {
    if (optimistic && structural) {
      return OPTIMISTIC_STRUCTURAL;
    }
    if (optimistic && !structural) {
      return OPTIMISTIC_NOT_STRUCTURAL;
    }
    if (!optimistic && !structural) {
      return PESSIMISTIC_NOT_STRUCTURAL;
    }
    if (!optimistic && structural) {
      return PESSIMISTIC_STRUCTURAL;
    }
    throw new IllegalStateException();
  }
  
  /**
   * {@inheritDoc}
   */
  public XQueryType returnType(Expression expression)
  {
    return expression.returnType(m_structural);
  }

  /**
   * {@inheritDoc}
   */
  public XQueryType returnType(Variable var)
  {
    return var.returnType(m_structural);
  }

  /**
   * {@inheritDoc}
   */
  public boolean typeCheck(Expression expression) throws XQueryException
  {
    Context context = expression.getContext();
    XQueryExceptionListener nestedListener = context.getExceptionListener();
    // The previous listener is wrapped here and restored in the finally block even when typeCheck
    // throws.
    CountingExceptionListener countingListener = new CountingExceptionListener(nestedListener);
    context.setExceptionListener(countingListener);
    try {
      expression.typeCheck(m_structural, m_optimistic);
      // True only when the counting listener recorded no errors during this pass.
      int errorCount = countingListener.getErrorCount();
      return errorCount == 0;
    }
    finally {
      context.setExceptionListener(nestedListener);
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean typeCheck(UserDefinedFunction function) throws XQueryException
  {
    // A function already flagged is not checked again.
    if (function.hasErrors()) {
      return false;
    }
    try {
      boolean typeCheckResult = typeCheck(function.getNormalizedBody());
      if (typeCheckResult) {
        return true;
      }
      else {
        function.setHasErrors(true);
        return false;
      }
    }
    catch (XQueryException e) {
      // The flag is set before rethrowing so later calls return false without rechecking.
      function.setHasErrors(true);
      throw e;
    }
  }

  /**
   * {@inheritDoc}
   */
  public boolean typeCheck(XQueryImplementationDetails xqid) throws XQueryException
  {
    // Same flow as the function overload, applied to the implementation details and their error
    // flag.
    if (xqid.hasErrors()) {
      return false;
    }
    try {
      boolean typeCheckResult = typeCheck(xqid.getNormalizedBody());
      if (typeCheckResult) {
        return true;
      }
      else {
        xqid.setHasErrors(true);
        return false;
      }
    }
    catch (XQueryException e) {
      xqid.setHasErrors(true);
      throw e;
    }
  }

}
