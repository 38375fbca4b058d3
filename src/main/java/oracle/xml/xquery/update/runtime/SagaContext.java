package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.exceptions.XQueryException;

/**
 * Manages operations to establish and initialize transactional contexts for an updating query.
 */
public interface SagaContext
{

  /**
   * Performs initialization activities for the current transaction.
   * @throws XQueryException if anything goes wrong with the initialization
   */
  void initialize() throws XQueryException;

  /**
   * Obtains a unique identification for this saga context.
   * @return a unique string ident            
   */
  String getSagaId();
}
