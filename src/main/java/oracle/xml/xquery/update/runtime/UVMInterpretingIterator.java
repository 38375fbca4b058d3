/*
 * Exposes a UVM routine's result as a token iterator. open() creates the interpreter once and
 * resets the state. The first fetchNext() runs a prepared copy of the routine with the argument
 * iterators and opens the result; later calls stream its tokens until a null closes it. close()
 * shuts a result left open, and die() forwards a kill to the interpreter once one exists.
 */
package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.operators.XQSEImplementationDetails;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.update.compiler.UVMRoutine;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class UVMInterpretingIterator extends GenericIterator implements Mortal
{
  /**
   * Until open() runs, m_state keeps its default 0, which is ST_DONE, so fetchNext() returns null.
   */
  private static final int ST_DONE = 0;
  private static final int ST_INIT = 1;
  private static final int ST_NEXT = 2;

  private UVMEvaluator m_interpreter;
  private TokenIterator m_iter;
  private TokenIterator[] m_args;
  private XQSEImplementationDetails m_implementation;
  private int m_state;
  private Operator m_operator;
  
  public UVMInterpretingIterator(Context cxEx, Context cxSt, XQSEImplementationDetails invokeData, TokenIterator[] cxVTs, Operator operator)
    throws XQueryException
  {
    super(cxEx, cxSt);
    m_implementation = invokeData;
    m_interpreter = null;
    m_args = cxVTs;
    m_operator = operator;
  }

  public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException
  {
    try
    {
      TokenIterator[] argClones = cc.getCloneFor(m_args);
      UVMInterpretingIterator clone = new UVMInterpretingIterator(cc.getContext(), m_staticContext, m_implementation, argClones, m_operator);
      cc.getContext().getQueryTerminator().register(clone);
      return clone;
    }
    catch (XQueryException e)
    {
      // clone may only throw CloneNotSupportedException, so the query failure travels as its
      // cause.
      CloneNotSupportedException cnse = new CloneNotSupportedException();
      cnse.initCause(e);
      throw cnse;
    }
  }

  @Override
  public void die(XQueryException exception)
  {
    if (m_interpreter != null)
      m_interpreter.die(exception);
  }

  public void open() throws XQueryException
  {
    super.open();
    // The interpreter is kept across reopens; only the result and the state are reset.
    if (m_interpreter == null)
    {
      m_interpreter = UVMUtils.createInterpreter(m_context, m_staticContext);
      if (m_interpreter instanceof DebuggingInterpreter)
      {
        ((DebuggingInterpreter)m_interpreter).setOperator(m_operator);
      }
    }
    m_iter = null;
    m_state = ST_INIT;
  }
  
  public void close() throws XQueryException
  {
    if (m_iter != null)
    {
      m_iter.close();
      m_iter = null;
    }
    super.close();
  }

  protected Token fetchNext() throws XQueryException
  {
    switch (m_state)
    {
    case ST_DONE :
      return null;

    case ST_INIT :
      // Runs once per open: the routine copy is prepared for this execution context and its result
      // is opened before control falls into ST_NEXT.
      UVMRoutine uvmsf = m_implementation.getPreparedCopy(m_context);
      m_iter = m_interpreter.run(uvmsf.createIterator(), m_args);
      m_iter.open();
      m_state = ST_NEXT;
      // drop down, no 'break'

    case ST_NEXT :
      Token item = m_iter.next();
      if (item != null)
      {
        return item; // there's more
      }
      else
      {
        // Closing on the first null means close() finds nothing left, and later calls return null.
        m_iter.close();
        m_iter = null;
        m_state = ST_DONE;
        return null; // done
      }

    default : throw new IllegalStateException();
    }
  }
}
