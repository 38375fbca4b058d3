/*
 * Holds the one logger named for the rewriting package and shares it through a single static
 * instance, which AbstractRuleImpl reads.
 */
package oracle.xml.xquery.rewriting.framework;

import java.util.logging.Logger;

public class OptimizerDebug {

  private static String OPTIMIZER_LOGGER_NAME = "oracle.xml.xquery.rewriting";
  private static final OptimizerDebug INSTANCE = new OptimizerDebug();
  private final Logger m_logger;

  protected OptimizerDebug() {
    m_logger = Logger.getLogger( OPTIMIZER_LOGGER_NAME );

  }

  public Logger getLogger() {
    return m_logger;
  }

  public static OptimizerDebug getInstance() {
    return INSTANCE;
  }
}
