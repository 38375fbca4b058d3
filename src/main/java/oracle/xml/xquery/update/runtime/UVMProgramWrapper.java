/*
 * Wraps a module's UVM program root so that opening it is audited by auditOpen() and closing it by
 * auditClose(). Cloning rebuilds the wrapper for another context and registers the copy with the
 * query terminator. Resource scopes are left to QueryIterator: the instance begin hook does
 * nothing, while ending a scope and the public static helpers delegate to it, so callers can open
 * a context or manage a resource closer's scope the same way.
 */
package oracle.xml.xquery.update.runtime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.runtime.core.ExecutionWrapper;
import oracle.xml.xquery.runtime.core.QueryIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.ResourceCloser;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Responsible for auditing and releasing resources when
 * computing a module's UVM program.
 */
public final class UVMProgramWrapper extends ExecutionWrapper {

  public UVMProgramWrapper(Context context, Context staticContext, TokenIterator root) {
    super(context, staticContext, root);
  }

  public UVMProgramWrapper clone(CloningContext cc)
    throws CloneNotSupportedException
  {
    final TokenIterator r = cc.getCloneFor(m_root);
    final Context context = cc.getContext();
    UVMProgramWrapper clone = new UVMProgramWrapper(context, m_staticContext, r);
    clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
    clone.setFrom(this);
    context.getQueryTerminator().register(clone);
    return clone;
  }

  @Override
  protected void beginResourceScope() throws XQueryException {}

  public static void beginResourceScope(final ResourceCloser resourceCloser) throws XQuerySystemException {
    QueryIterator.beginResourceScope(resourceCloser);
  }

  @Override
  protected void preOpen() throws XQueryException {
    auditOpen();
  }

  @Override
  protected void endResourceScope() {
    endResourceScope(m_resourceCloser);
  }

  public static void endResourceScope(final ResourceCloser resourceCloser) {
    QueryIterator.endResourceScope(resourceCloser);
  }

  @Override
  protected void postClose() {
    auditClose();
  }

  public static void openContext(Context context) throws XQueryException {
    QueryIterator.openContext(context);
  }

}
