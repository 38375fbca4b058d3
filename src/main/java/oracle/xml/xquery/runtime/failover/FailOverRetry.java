package oracle.xml.xquery.runtime.failover;

import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Evaluates an expression again when it fails with a query error, up to a
 * given number of extra attempts.
 * <pre>
 * sub-iterators:
 *   [0] expression
 *   [1] number of retries after the first attempt
 *   [2] alternative, used when every attempt failed (optional; without it
 *       the error of the last attempt is thrown)
 * </pre>
 * The result of an attempt is buffered in full before it is returned, so a
 * failed attempt returns nothing. System errors (interruption, cancellation)
 * are never retried. The references to outer variables inside the expression
 * (see {@link #setFreeVariables}) are closed after a failed attempt, so the
 * next attempt reads their values again from the start.
 */
public class FailOverRetry extends FirstOrderIterator {

  // state: iteration finished
  private static final int ST_DONE = 0;

  // state: open() called, the expression has not been evaluated yet
  private static final int ST_FIRST = 1;

  // state: returning the result
  private static final int ST_NEXT = 2;

  /**
   * init sets ST_FIRST on each open, and fetchNext returns nothing again once a result is
   * exhausted.
   */
  private int m_state = ST_DONE;

  /**
   * Never null: setFreeVariables replaces null with an empty array, so restart loops without a
   * check.
   */
  private RTVariable[] m_freeVariables = new RTVariable[0];

  private final TokenBuffer m_buffer = new TokenBuffer();

  private TokenIterator m_resultIter;

  public FailOverRetry(Context dynamicContext, Context staticContext,
                       TokenIterator[] subIters) {
    super(dynamicContext, staticContext, subIters);
  }

  /**
   * Sets the variable references inside the expression that read variables
   * bound outside it.
   */
  public void setFreeVariables(RTVariable[] freeVariables) {
    m_freeVariables = (freeVariables != null) ? freeVariables : new RTVariable[0];
  }

  @Override
  protected void init() throws XQueryException {
    m_state = ST_FIRST;
    m_resultIter = null;
  }

  @Override
  protected void deinit() throws XQueryException {
    // The alternative is one of the sub-iterators and is not closed here; only the buffer's
    // iterator is.
    if (m_resultIter != null && m_resultIter != getAlternative()) {
      m_resultIter.close();
    }
    m_resultIter = null;
    m_buffer.clear();
    m_state = ST_DONE;
  }

  @Override
  protected Token fetchNext() throws XQueryException {
    switch (m_state) {
    case ST_DONE:
      return null;
    case ST_FIRST:
      // The retry count is read once per run; with 0 the expression is evaluated exactly once.
      m_resultIter = evaluate(CompilerTools.intValueExact((IntegerToken) m_subIters[1].next()));
      m_state = ST_NEXT;
      // fall through
    case ST_NEXT:
      Token t = m_resultIter.next();
      if (t == null) {
        m_state = ST_DONE;
      }
      return t;
    default:
      throw new IllegalStateException();
    }
  }

  /**
   * Runs up to 1 + retries attempts (the expression is open on entry and is
   * left open) and returns the iterator of the result to return.
   */
  private TokenIterator evaluate(int retries) throws XQueryException {
    XQueryException failure = null;
    // retries 2 gives attempts 0, 1 and 2, three evaluations in all; only attempts after the first
    // restart the expression.
    for (int attempt = 0; attempt <= retries; attempt++) {
      if (attempt > 0) {
        restart();
      }
      try {
        // addAll reads the whole expression before anything is returned, so an error partway
        // through leaves no partial output.
        m_buffer.addAll(m_subIters[0]);
        TokenIterator result = m_buffer.iterator();
        result.open();
        return result;
      }
      catch (XQuerySystemException e) {
        // This catch comes before the XQueryException one, so system errors escape at once, with
        // no retry and no alternative.
        throw e;
      }
      catch (XQueryException e) {
        failure = e;
        // Drops the failed attempt's tokens so the next attempt starts with an empty buffer.
        m_buffer.clear();
      }
    }
    TokenIterator alternative = getAlternative();
    if (alternative == null) {
      throw failure;
    }
    return alternative;
  }

  /** Closes the failed attempt's expression and variable reads and opens the expression again. */
  private void restart() throws XQueryException {
    // The expression and its variable reads are closed before it is reopened, so the new attempt
    // reads the variable values from their start.
    m_subIters[0].close();
    for (RTVariable v : m_freeVariables) {
      v.close();
    }
    m_subIters[0].open();
  }

  private TokenIterator getAlternative() {
    return m_subIters.length > 2 ? m_subIters[2] : null;
  }

  @Override
  public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
    FailOverRetry clone = (FailOverRetry) super.clone(ctx);
    // The free variables belong to the cloned expression, so they are mapped through the cloning
    // context rather than shared.
    clone.m_freeVariables = ctx.getCloneFor(m_freeVariables);
    return clone;
  }
}
