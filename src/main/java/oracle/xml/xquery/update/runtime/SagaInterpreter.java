/*
 * Runs UVM code inside a saga context. run() asks the session's saga manager for a new saga state,
 * initializes it, publishes it on the context's extension and delegates to a freshly created
 * interpreter. The finally block clears the published state and closes the context's resources,
 * whether the delegate returns or throws. die() and createEvaluator() share m_die and m_eval under
 * the object's lock.
 */
package oracle.xml.xquery.update.runtime;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.context.BasicExtension;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.update.compiler.UVMIterator;
import oracle.xml.xquery.update.rewriting.UVMUtils;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A {@link UVMEvaluator} that evaluates UVM code within a saga context.
 */
public class SagaInterpreter implements UVMEvaluator
{
  
  /**
   * Set from the "dumplog" system property.
   */
  private final static boolean DEBUG_DUMP_LOG = Boolean.getBoolean("dumplog");

  private static final Logger _log = Logger.getLogger(SagaInterpreter.class.getName());
  private UVMEvaluator m_eval;
  private XQueryException m_die;
  private final Context _ctx;
  private final Context _staticCtx;

  public SagaInterpreter(Context ctx, Context staticCtx)
  {
    _ctx = ctx;
    _staticCtx = staticCtx;
  }
  
  public TokenIterator run(UVMIterator uvmic, TokenIterator[] cxVTs) throws XQueryException
  {
    // Saga contexts must not nest, so none may be published when a run starts.
    assert((BasicExtension)_ctx.getProductExtension()).getSagaContext() == null;
    final SagaContext sagaState = 
      ((BasicExtension)_ctx.getProductExtension()).getSagaManagementProvider().getSagaManager().createSagaState(_ctx);
    // Initialization sits outside the try, so if it fails nothing is published and no cleanup
    // runs.
    sagaState.initialize(); // this is like 'begin' (per work unit)
    try
    {
      _log.fine("begin context: " + sagaState.getSagaId());
      // set the current saga context on the extension
      ((BasicExtension)_ctx.getProductExtension()).setSagaContext(sagaState);
      final UVMEvaluator eval = createEvaluator();
      return eval.run(uvmic, cxVTs);
    }
    finally
    {
      try
      {
        _log.fine("end context: " + sagaState.getSagaId());
        ((BasicExtension)_ctx.getProductExtension()).setSagaContext(null);
        _ctx.getResourceCloser().close();
      }
      catch (Exception e)
      {
        // Cleanup failures are only logged, so they never replace the result or the exception of
        // the run.
        _log.log(Level.WARNING, "System error during update cleanup", e);
      }
    }
  }

  private synchronized UVMEvaluator createEvaluator() throws XQueryException
  {
    m_eval = UVMUtils.createInterpreter(_ctx, _staticCtx);
    // A kill recorded before the interpreter existed is raised here; later kills reach the
    // interpreter through die().
    died();
    return m_eval;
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
