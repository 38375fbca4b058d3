/*
 * Reuses the whole audit-and-pass-through flow of AuditIterator for update procedures; only the
 * three property descriptors change, and they control both whether the name, parameters and result
 * are audited and the key each is recorded under.
 */
package oracle.xml.xquery.runtime.audit;

import oracle.xml.xquery.audit.AuditProperties;
import oracle.xml.xquery.audit.AuditPropertyDescriptor;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class ProcedureAuditIterator extends AuditIterator
{

	public ProcedureAuditIterator(Context spctx, Context dynctx, TokenIterator[] subIters) {
		super(spctx, dynctx, subIters);
	}

	/**
	 * With this property enabled, the audit record gets the procedure's name under the
	 * update-procedure key instead of the function-name key.
	 */
	@Override
	protected AuditPropertyDescriptor getNameAuditProperty() {
		return AuditProperties.UPDATE_PROCEDURE_NAME;
	}
	
	@Override
	protected AuditPropertyDescriptor getParamAuditProperty() {
		return AuditProperties.UPDATE_PROCEDURE_PARAMETERS;
	}

	@Override
	protected AuditPropertyDescriptor getReturnAuditProperty() {
		return AuditProperties.UPDATE_PROCEDURE_RESULT;
	}
}
