/*
 * Negates a single boolean operand. An empty operand gives the empty sequence; otherwise the token
 * factory builds a new boolean with the opposite value.
 */
package oracle.xml.xquery.runtime.logic;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class XqrlNOT extends FunctionIterator {
  public XqrlNOT(Context ctx, Context exprCtx, TokenIterator[] subIters) {
    super(ctx, exprCtx, subIters);
  }

  protected final void init() throws XQueryException {
    super.init();
    // The one-operand arity check runs only under runtime debugging.
    if (XQRL.DEBUG_RUNTIME) assertArity(1, 1);
  }
  
  /** See {@link FunctionIterator#execute}. */
  protected final Token execute() throws XQueryException {
    BooleanToken tok = (BooleanToken) m_subIters[0].next();
    
    // Empty input stays empty rather than becoming true. The operand must already be a
    // BooleanToken, since the cast above does no conversion.
    if (null == tok)
        return null;
    if (XQRL.DEBUG_RUNTIME) {
        // the argument must be a boolean
        if (tok.getKind() != Token.Kind.BOOLEAN)
            throw new IllegalArgumentException();
    }//if debug
    
    // true becomes false and false becomes true; the input token itself is never returned.
    return m_tokenFactory.createBoolean(!tok.getBooleanValue());
  }//execute
}//XqrlNOT
