package oracle.xml.xquery.xqjimpl;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * The value bound to an external variable (or the context item) of a statement. A value can be
 * read for each execution of the statement.
 */
public interface OXQCVariableValue {
    /**
     * Returns the value, matched against the type the variable expects.
     *
     * @param type the type expected, or null for any
     * @param executionContext the context of the execution that reads the value
     * @param staticContext the static context of the statement
     * @throws XQueryException if the value does not match the type
     */
    TokenBuffer materialize(XQueryType type, Context executionContext, Context staticContext)
            throws XQueryException;
}
