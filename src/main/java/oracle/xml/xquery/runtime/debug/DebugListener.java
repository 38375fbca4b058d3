/*
 * Declares four callbacks for debug events: entering and leaving an operator, each with an entity
 * locator; reaching a source location with the current context; and a variable being set to a
 * token buffer value. Every callback may throw XQueryException.
 */
package oracle.xml.xquery.runtime.debug;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.xdbc.Context;

/**
 * Listener for debug events.
 */
public interface DebugListener
{
  void enter(XQueryEntityLocator el, Operator operator)
    throws XQueryException;

  void exit(XQueryEntityLocator el, Operator operator)
    throws XQueryException;

  void at(XQuerySourceLocation sloc, Context context)
    throws XQueryException;

  void set(Variable variable, TokenBuffer value)
    throws XQueryException;
}
