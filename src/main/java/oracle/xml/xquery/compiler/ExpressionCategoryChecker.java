package oracle.xml.xquery.compiler;

import oracle.xml.xquery.exceptions.CountingExceptionListener;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryExceptionListener;
import oracle.xml.xquery.xdbc.Context;

/**
 * Checks the category of an expression tree (the static rules of the update facility and the
 * scripting extension) and tells whether it found errors.
 */
public final class ExpressionCategoryChecker
{
  private ExpressionCategoryChecker()
  {
  }

  /**
   * Category-checks expr. The errors go to the context's listener as usual; the result is true
   * when there was none.
   */
  public static boolean categoryCheck(Expression expr) throws XQueryException
  {
    Context context = expr.getContext();
    XQueryExceptionListener nestedListener = context.getExceptionListener();
    // Errors still reach the original listener; the wrapper only counts them on the way through.
    CountingExceptionListener countingListener = new CountingExceptionListener(nestedListener);
    context.setExceptionListener(countingListener);
    try {
      expr.categoryCheck();
      // True only when no error was reported through the context during this check.
      return countingListener.getErrorCount() == 0;
    }
    finally {
      // Restored even when categoryCheck throws, so the counting wrapper never stays on the shared
      // context.
      context.setExceptionListener(nestedListener);
    }
  }
}
