package oracle.xml.xquery.xdbc;

import java.util.TimeZone;

import oracle.xml.xquery.audit.AuditEvent;
import oracle.xml.xquery.compiler.ExpressionCategory;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.debug.DebugListener;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbc.util.XQueryLogger;

/**
 * A compiled query of a connection: what every kind of statement offers
 * beyond variable binding (see {@link PreparedStatement}).
 */
public interface Statement
{
    /** Returns the static context the statement was compiled in. */
    Context getContext();

    /** Returns the context the statement executes in (null before compilation). */
    Context getExecutionContext();

    /** Returns true if compiling the statement reported errors. */
    boolean hadErrors();

    /** Returns whether the query is simple, updating or sequential. */
    ExpressionCategory getCategory();

    /**
     * Executes the query; if it runs longer than the given number of seconds
     * (a limit of 0 or less means none), it is stopped with the given error.
     */
    TokenIterator execute(int timeInSeconds, XQueryException timeoutException) throws XQueryException;

    /** Stops a running execution with the error that the user cancelled it. */
    void terminate();

    /** Stops a running execution with the given error. */
    void terminate(XQueryException e);

    void setAuditEvent(AuditEvent auditEvent);

    /**
     * Declared to throw, so a caller must be ready for the timezone to be refused.
     */
    void setTimezone(TimeZone timeZone) throws XQueryException;

    /** Sets the URI of fn:collection() without argument; it must be absolute. */
    void setDefaultCollectionURI(String uri) throws XQueryException;

    /**
     * Unlike setTimezone and setDefaultCollectionURI, this and the other setters declare no
     * checked exception.
     */
    void setLogger(XQueryLogger logger);

    void setDebugListener(DebugListener listener);
}
