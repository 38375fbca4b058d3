/*
 * Passes the tokens of its first argument through and prints each one, with a prefix, to a
 * PrintStream, standard error unless another is given. It also prints markers when it is opened,
 * each time the input yields null, and when it is closed. The prefix is the optional second
 * argument's string, or empty when that argument is absent or yields nothing.
 */
package oracle.xml.xquery.runtime.debug;

import java.io.PrintStream;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Probe extends FirstOrderIterator
{
  private TokenIterator m_iterator;
  private String m_prefix;
  private PrintStream m_ps;

  public Probe(Context context, Context staticContext,
               TokenIterator[] subIters)
  {
    this(context, staticContext, subIters, System.err);
  }

  public Probe(Context context, Context staticContext,
               TokenIterator[] subIters,
               PrintStream ps)
  {
    super(context, staticContext, subIters);
    m_ps = ps;
  }

  protected void init() throws XQueryException
  {
    m_iterator = m_subIters[0];
    if (m_subIters.length > 1 && m_subIters[1].hasNext())
    {
      m_prefix = ((StringToken)m_subIters[1].next()).getStringValue();
    }
    else
    {
      m_prefix = "";
    }
    // The open marker is printed before the arity check, so it appears even when that check fails.
    m_ps.println(m_prefix + "[Iterator opened]");
    if (XQRL.DEBUG_RUNTIME)
    {
      assertArity(1, 2);
    }
  }

  public Token fetchNext() throws XQueryException
  {
    final Token tk = m_iterator.next();

    if (tk != null)
    {
      m_ps.println(m_prefix + tk.toString());
    }
    else
    {
      m_ps.println(m_prefix + "[End of Iterator stream]");
    }
    return tk;
  }

  protected void deinit()
  {
    m_ps.println(m_prefix + "[Iterator closed]");
  }
}
