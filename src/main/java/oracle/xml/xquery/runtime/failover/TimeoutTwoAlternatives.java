package oracle.xml.xquery.runtime.failover;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Timeout with separate alternatives for timeout and for error.
 * <pre>
 * sub-iterators:
 *   [0] expression
 *   [1] timeout in milliseconds
 *   [2] alternative on timeout
 *   [3] alternative on error
 *   [4] label (optional)
 * </pre>
 */
public class TimeoutTwoAlternatives extends Timeout {

  public TimeoutTwoAlternatives(Context dynamicContext, Context staticContext,
                                TokenIterator[] subIters) {
    super(dynamicContext, staticContext, subIters);
  }

  @Override
  protected final TokenIterator getTimeoutIterator() {
    // Index 2 is the timeout alternative and index 3 the error alternative; both are opened up
    // front by open().
    return m_subIters[2]; // alternative on timeout
  }

  @Override
  protected final TokenIterator getErrorIterator() {
    return m_subIters[3]; // alternative on error
  }

  @Override
  protected final TokenIterator getLabelIterator() {
    // A label is present only when a fifth sub-iterator exists.
    return m_subIters.length > 4 ? m_subIters[4] : null;
  }
}
