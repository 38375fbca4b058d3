/*
 * Provides a SagaManager with minimal fixed behaviour. Logging reports as enabled, error events
 * are the shared empty event, every data space uses TransactionProtocol.NONE, and the data space
 * version is a constant string. Each saga state gets a random id and initializes as a no-op, and
 * pending sagas are neither registered nor dispatched. The shared instance is INSTANCE, and the
 * protected constructor lets subclasses override individual methods.
 */
package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.audit.engine.EmptyAuditEvent;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.transaction.TransactionProtocol;
import oracle.xml.xquery.xdbc.Context;

public class DefaultSagaManager implements SagaManager {

    public static final SagaManager INSTANCE = new DefaultSagaManager();

    protected DefaultSagaManager() {
    }

    @Override
    public boolean isLoggingEnabled() {
        return true;
    }

    @Override
    public AuditEvent newErrorEvent() {
        return EmptyAuditEvent.EMPTY_EVENT;
    }

    @Override
    public TransactionProtocol getTransactionProtocol(String dataSpaceId) throws XQueryException {
        return TransactionProtocol.NONE;
    }

    @Override
    public Object getDataSpaceVersion() throws XQueryException {
        return "FAKE";
    }

    @Override
    public SagaContext createSagaState(Context context) throws XQueryException {
        // The id is the decimal text of a random double in [0, 1), for example a value such as
        // "0.4182…".
        final String sagaId = String.valueOf(Math.random());

        return new SagaContext() {
            @Override
            public void initialize() throws XQueryException {}

            @Override
            public String getSagaId() {
                return sagaId;
            }
        };
    }

    @Override
    public void registerPendingSagas() throws XQueryException {
    }

    @Override
    public void dispatchPendingSagas() throws XQueryException {
    }

    @Override
    public Throwable processSagaFailure(Context context, SagaContext sagaContext, Throwable e) throws XQueryException {
        // The not-implemented exception wraps e and is returned rather than thrown, leaving the
        // caller to decide whether to throw it.
        return XQuerySystemException.NOT_IMPL.create("processSagaFailure", e);
    }

}
