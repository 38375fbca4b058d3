package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;
import oracle.xml.xquery.xdbc.Context;

/**
 * Function inlining of the data service optimizers: every sound, non-recursive user defined
 * function is inlined, not only those marked for inlining, because the functions are the views
 * that view unfolding rewrites together with the query that calls them. The body inlined is the
 * partially optimized one (normalized and view-unfolded by itself) that the operator manager's
 * provider keeps for each function.
 */
public class RuleInlinePartiallyOptimizedXQueryFunctions extends RuleInlineXQueryFunctions {

  /**
   * Inlining does not depend on the options. A function is inlined when it has no errors and has a
   * normalized body.
   */
  protected boolean inline(UserDefinedFunction udf, OptimizerOptions opt) {
    return !udf.hasErrors() && udf.getNormalizedBody() != null;
  }

  protected Expression getBody(Context ctx, UserDefinedFunction udf) throws XQueryException {
    // The body comes from the provider of the operator manager, not from the function itself.
    return ctx.getOperatorManager().getPartiallyOptimizedUDFExpressionProvider()
              .getPartiallyOptimizedUDFExpression(udf);
  }
}
