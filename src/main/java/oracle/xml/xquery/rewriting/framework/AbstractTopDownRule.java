package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Base class for rules that participate in top down optimization step
 */
public abstract class AbstractTopDownRule extends AbstractRuleImpl {
  @Override
  public boolean isTopDown() {
    return true;
  }

  @Override
  public Expression rewritePost( OptimizerData optimizerData, Expression expr ) throws XQueryException {
    // Top-down rules are never asked for a bottom-up rewrite, because iterators only call
    // rewritePost on rules reporting isBottomUp.
    throw new IllegalStateException();
  }
}
