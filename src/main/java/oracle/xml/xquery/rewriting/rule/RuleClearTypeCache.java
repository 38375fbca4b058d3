package oracle.xml.xquery.rewriting.rule;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.rewriting.framework.AbstractTopDownRule;
import oracle.xml.xquery.rewriting.framework.OptimizerData;

/**
 * Drops the types cached in the whole tree (and in the sequences of the variables it refers to),
 * so that the rules after the sort and duplicate eliminations infer types from the rewritten
 * expressions instead of the stale ones. Works once, at the root.
 */
public class RuleClearTypeCache extends AbstractTopDownRule {

  /**
   * One pass suffices. Because the rule always reports a change, repeating it would never stop.
   */
  public boolean isRunOnce() {
    return true;
  }

  public Expression rewritePre(OptimizerData data, Expression expr) {
    // Only the root is handled, and it clears the whole subtree; every other node is skipped.
    if (expr != data.getExpression()) {
      return fail(0);
    }
    CompilerTools.resetTypesInSubtree(expr);
    return pass(0, expr);
  }
}
