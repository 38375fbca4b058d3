/*
 * Chooses the UVM evaluator for each run and delegates to it. A debug listener on the context
 * selects a debugging interpreter. Otherwise a saga interpreter is used when the extension is a
 * BasicExtension with a saga management provider, and a plain interpreter in every other case.
 * die() and createEvaluator() share m_die and m_eval under the object's lock.
 */
package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.resolvers.XQueryEntityLocator;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Picks the UVM evaluator that fits the context (debugging, saga or plain)
 * and delegates to it.
 */
public class UVMRewritingEvaluatorImpl implements UVMEvaluator
{
  private Context m_ctx;
  private Context m_staticCtx;
  private UVMEvaluator m_eval;
  private XQueryException m_die;
   
  public UVMRewritingEvaluatorImpl(Context ctx, Context staticCtx)
  {
    m_ctx = ctx;
    m_staticCtx = staticCtx;
    m_eval = null;
  }

  public TokenIterator run(UVMIterator uvmic, TokenIterator[] cxVTs) throws XQueryException
  {
    // A new evaluator replaces m_eval on every run.
    createEvaluator();
    return m_eval.run(uvmic, cxVTs);
  }

  private synchronized void createEvaluator() throws XQueryException
  {
    if (m_ctx.getDebugListener() != null)
    {
      final DebuggingInterpreter debugEval = new DebuggingInterpreter(m_ctx, m_staticCtx,
          m_ctx.getDebugListener());
      final AnyURI baseURIEntity = m_staticCtx.getBaseURIEntity();
      // The debugger gets a locator that carries only the static base URI as text, or null when
      // none is set.
      debugEval.setOperator(new XQueryEntityLocator(null,
          ((baseURIEntity != null) ? baseURIEntity.toString() : null), null, null), null);
      m_eval = debugEval;
    }
    else
    {
      if (m_ctx.getProductExtension() instanceof BasicExtension)
      {
        if (((BasicExtension)m_ctx.getProductExtension()).getSagaManagementProvider() != null)
        {
          m_eval = new SagaInterpreter(m_ctx, m_staticCtx);
        }
        else
        {
          m_eval = new Interpreter(m_ctx, m_staticCtx);
        }
      }
      else
      {
        m_eval = new Interpreter(m_ctx, m_staticCtx);
      }
    }
    // Registration comes before the kill check, so a kill recorded earlier is rethrown here and
    // later ones reach the evaluator through die().
    m_ctx.getQueryTerminator().register(m_eval);
    died();
  }

  synchronized public void die(XQueryException exception)
  {
    m_die = exception;
    if (m_eval != null)
      m_eval.die(exception);
  }

  private void died() throws XQueryException
  {
    if (m_die != null)
      throw m_die.create();
  }
}
