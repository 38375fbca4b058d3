package oracle.xml.xquery.audit;

import oracle.xml.xquery.util.FunctionId;

/**
 * Tells the optimizer which function calls are to be audited, so that it can
 * wrap them in audit operators.
 */
public interface DataAuditProvider
{
    /** Returns false if auditing is switched off altogether. */
    boolean active();

    /** Returns true if calls of the given function are to be audited. */
    boolean isConfiguredAsAudited(FunctionId functionId);

    /** Returns true if an audited call of the function may still be inlined. */
    boolean mayBeInlined(FunctionId functionId);
}
