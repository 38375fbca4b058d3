package oracle.xml.xquery.rewriting.framework;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Base class for rules that participate in bottom up optimization step
 */
public abstract class AbstractBottomUpRule extends AbstractRuleImpl {
  @Override
  public boolean isBottomUp() {
    return true;
  }

  @Override
  public final Expression rewritePre( OptimizerData optimizerData, Expression expr ) throws XQueryException {
    // Bottom-up rules are never asked for a top-down rewrite. Iterators only call rewritePre on
    // rules reporting isTopDown, so reaching here means a caller bypassed that filter.
    throw new IllegalStateException();
  }
}
