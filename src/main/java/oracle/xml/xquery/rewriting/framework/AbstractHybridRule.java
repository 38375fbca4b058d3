package oracle.xml.xquery.rewriting.framework;

/**
 * Base class for rules that participate in both top down and bottom up optimization steps
 */
public abstract class AbstractHybridRule extends AbstractRuleImpl {
  /**
   * Hybrid rules are placed in both the pre and post lists by the rule iterators, so they must
   * implement both rewritePre and rewritePost.
   */
  @Override
  public boolean isTopDown() {
    return true;
  }

  @Override
  public boolean isBottomUp() {
    return true;
  }
}
