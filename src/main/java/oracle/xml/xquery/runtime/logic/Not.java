package oracle.xml.xquery.runtime.logic;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:not(item()*): the negation of the effective boolean value of the argument, so the empty
 * sequence gives true. A single boolean, as the operator is given inside the engine, is just
 * negated.
 */
public class Not extends FunctionIterator {
  /** computes the effective boolean value; it keeps no state of its own */
  private final BoolEffValue m_ebv;

  public Not(Context ctx, Context exprCtx, TokenIterator[] subIters) {
    super(ctx, exprCtx, subIters);
    // The helper reads the same subiterators as this call.
    m_ebv = new BoolEffValue(ctx, exprCtx, subIters);
  }

  protected final void init() throws XQueryException {
    super.init();
    // The arity is checked only when runtime debugging is on.
    if (XQRL.DEBUG_RUNTIME) assertArity(1, 1);
  }

  /** See {@link FunctionIterator#execute}. */
  protected final Token execute() throws XQueryException {
    // Errors raised while computing the effective boolean value are reported at this call's
    // location.
    m_ebv.setSourceLocation(m_sourceLoc);
    // The cast relies on exec always returning a boolean token.
    BooleanToken ebv = (BooleanToken) m_ebv.exec(m_subIters[0]);
    return m_tokenFactory.createBoolean(!ebv.getBooleanValue());
  }
}
