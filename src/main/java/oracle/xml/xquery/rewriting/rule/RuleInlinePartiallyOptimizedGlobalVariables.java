package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;

/**
 * Global variable inlining of the data service optimizers: the definition inlined is the
 * partially optimized one (view-unfolded by itself) that the operator manager's provider gives,
 * so that view unfolding sees the sources under each reference.
 */
public class RuleInlinePartiallyOptimizedGlobalVariables extends RuleInlineGlobalVariables {

  /**
   * The definition comes from the provider of the operator manager, not from the variable's
   * declared sequence.
   */
  protected Expression getDefinition(Context ctx, ForLetVariable v) throws XQueryException {
    return ctx.getOperatorManager().getPartiallyOptimizedUDFExpressionProvider()
              .getPartiallyOptimizedGlobalVariableExpression(v);
  }
}
