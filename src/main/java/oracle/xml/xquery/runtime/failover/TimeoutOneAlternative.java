package oracle.xml.xquery.runtime.failover;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Timeout with a single alternative used both on timeout and on error.
 * <pre>
 * sub-iterators:
 *   [0] expression
 *   [1] timeout in milliseconds
 *   [2] alternative
 *   [3] label (optional)
 * </pre>
 */
public class TimeoutOneAlternative extends Timeout {

  /**
   * Constructor.
   */
  public TimeoutOneAlternative(Context dynamicContext, Context staticContext,
                               TokenIterator[] subIters) {
    super(dynamicContext, staticContext, subIters);
  }

  @Override
  protected final TokenIterator getTimeoutIterator() {
    return m_subIters[2]; // same alternative on timeout and on error
  }

  @Override
  protected final TokenIterator getErrorIterator() {
    return m_subIters[2]; // same alternative on timeout and on error
  }

  @Override
  protected final TokenIterator getLabelIterator() {
    // A label is present only when a fourth sub-iterator exists; otherwise no label is audited.
    return m_subIters.length > 3 ? m_subIters[3] : null;
  }
}
