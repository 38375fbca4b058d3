package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.transaction.TransactionProtocol;
import oracle.xml.xquery.xdbc.Context;

/**
 * Session-wide saga operations: creating and tracking saga contexts, publishing and releasing
 * pending ones, and handling their failures.
 */
public interface SagaManager
{

  /**
   * Creates an implementation-specific error event.
   * @return an error event to be audited
   */
  AuditEvent newErrorEvent();

  /**
   * Returns the implementation-specific transaction protocol.
   * @param protocolIdentifier  an implementation-specific protocol identifier
   * @return the protocol
   */
  TransactionProtocol getTransactionProtocol(String protocolIdentifier)
    throws XQueryException;  

  /**
   * Obtains the current repository version.
   * @return the current repository version
   * @throws XQueryException if anything went wrong contacting the correct repository
   */
  Object getDataSpaceVersion()
    throws XQueryException;

  /**
   * Creates a saga context.
   * @param ctx  the context to use
   * @return the new {@link SagaContext} instance
   * @throws XQueryException if anything goes wrong
   */  
  SagaContext createSagaState(Context ctx)
    throws XQueryException;

  /**
   * Registers all pending saga contexts with the repository, so that they can be 'seen' by other
   * parties.
   * @throws XQueryException if anything goes wrong
   */
  void registerPendingSagas() throws XQueryException;

  /**
   * 'release' the pending saga contexts, so that other activities knows may commence or that internal cleanup can take place
   * @throws XQueryException if anything goes wrong
   */
  void dispatchPendingSagas()
    throws XQueryException;

  /**
   * Processes any failures during update or dispatch of pending saga contexts
   * @param ctx          the current execution {@link Context}
   * @param sagaContext  the current saga context
   * @param t            the failure  
   * @return a throwable that indicates the failure really was handled by 'absorbing' it
   * @throws XQueryException if anything goes wrong
   */
  Throwable processSagaFailure(Context ctx, SagaContext sagaContext, Throwable t)
    throws XQueryException;

  /**
   * Returns true if transaction level logging has been enabled.
   * @return true if transaction level logging has been enabled, false otherwise
   */
  boolean isLoggingEnabled();

}
