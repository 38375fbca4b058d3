package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.operators.UserDefinedFunction;
import oracle.xml.xquery.rewriting.framework.OptimizerOptions;

/**
 * Function inlining of the data service optimizers: every sound, non-recursive user defined
 * function is inlined, not only those marked for inlining, because the functions are the views
 * that view unfolding rewrites together with the query that calls them.
 */
public class RuleInlinePartiallyOptimizedXQueryFunctions extends RuleInlineXQueryFunctions {

  protected boolean inline(UserDefinedFunction udf, OptimizerOptions opt) {
    return !udf.hasErrors() && udf.getNormalizedBody() != null;
  }
}
