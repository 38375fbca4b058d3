/*
 * Wraps the root iterator of a module's UVM instructions. Opening it first requests a memory
 * allowance sized by its count of memory-consuming operators, and its resources live in a scope of
 * the wrapper's resource closer.
 */
package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.ExecutionWrapper;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Responsible for acquiring memory allowances and releasing resources when
 * computing the UVM instructions of a module.
 */
public final class UVMInstructionWrapper extends ExecutionWrapper {

  protected final int m_numMemoryConsumingOperators;

  public UVMInstructionWrapper(Context context, Context staticContext, TokenIterator root,
                           int numMemoryConsumingOperators) {
    super(context, staticContext, root);
    m_numMemoryConsumingOperators = numMemoryConsumingOperators;
  }

  public UVMInstructionWrapper clone(CloningContext cc)
    throws CloneNotSupportedException
  {
    // The copy uses the cloned root and context and keeps the static context and operator count.
    // It is registered with the query terminator so it can be stopped.
    final TokenIterator r = cc.getCloneFor(m_root);
    final Context context = cc.getContext();
    UVMInstructionWrapper clone =
      new UVMInstructionWrapper(context, m_staticContext, r,
                            m_numMemoryConsumingOperators);
    clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    context.getQueryTerminator().register(clone);
    return clone;
  }

  @Override
  protected void beginResourceScope() throws XQueryException {
    m_resourceCloser.beginScope();
  }

  @Override
  protected void preOpen() throws XQueryException {
    requestAllowance(m_numMemoryConsumingOperators);
  }

  @Override
  protected void endResourceScope() {
    m_resourceCloser.endScope();
  }

  /**
   * Nothing needs to be done after close.
   */
  @Override
  protected void postClose() {
  }
}
