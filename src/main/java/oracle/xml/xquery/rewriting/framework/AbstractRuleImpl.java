/*
 * Default behavior shared by concrete rules: cachable, repeated on every pass and part of neither
 * traversal until a subclass opts in. The fail and pass helpers form a rule's return value.
 */
package oracle.xml.xquery.rewriting.framework;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.Expression;

public abstract class AbstractRuleImpl implements Rule {

  protected static final Logger m_optimizerLogger = OptimizerDebug.getInstance().getLogger();
  /**
   * Read once when the class loads, so setting the logger to FINE later does not turn on the pass
   * messages.
   */
  protected static final boolean m_isFineLoggable = m_optimizerLogger.isLoggable( Level.FINE );

  public boolean isCachable() {
    return true;
  }

  public boolean isRunOnce() {
    return false;
  }

  public boolean isTopDown() {
    return false;
  }

  public boolean isBottomUp() {
    return false;
  }

  /**
   * Returning null is how a rule reports no rewrite, and the iterators ignore null results.
   */
  public final Expression fail( final int logid ) {
    return null;
  }

  /**
   * Logging is gated on FINE and written at FINE.
   */
  public final Expression pass( final int logid, final Expression e ) {
    if ( m_isFineLoggable ) {
      m_optimizerLogger.fine( toString() + " PASSED(" + logid + ")" );
    }
    return e;
  }

  public String toString() {
    return this.getClass().getName();
  }

}
