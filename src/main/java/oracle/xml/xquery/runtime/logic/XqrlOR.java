package oracle.xml.xquery.runtime.logic;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Logical OR over boolean-or-empty operands: any true gives that true token, otherwise any empty
 * operand gives empty, otherwise false.
 */
public class XqrlOR extends FunctionIterator {
  public XqrlOR(Context ctx, Context exprCtx, TokenIterator[] subIters) {
    super(ctx, exprCtx, subIters);
  }

  /** See {@link FunctionIterator#execute}. */
  protected final Token execute() throws XQueryException {
    // Evaluate the first operand...
    // if it's TRUE, we don't need to bother with the rest;
    BooleanToken tok = (BooleanToken) m_subIters[0].next();
    //check that first token is not null, true
    
    if (null != tok && tok.getBooleanValue()) {
        // short circuit optimize
        return tok;
    } 
    // Continue with the rest of the operands...
    for (int i = 1; i < m_subIters.length; i++) {
         if (XQRL.DEBUG_RUNTIME) {
             // the operand must be empty or a boolean
             final Token peek = m_subIters[i].peekNext();
             if (peek != null && peek.getKind() != Token.Kind.BOOLEAN)
                 throw new IllegalArgumentException();
         }//if debug
        
        final BooleanToken next = (BooleanToken) m_subIters[i].next();
        // Empty does not stop the loop, because a later true still takes priority; for example
        // (false, (), true) gives true.
        if (next == null) {
            // if at least one gives us empty-sequence, we return the empty-sequence
            tok = null;
        } else if (next.getBooleanValue()) {
            // short circuit optimize
            return next;
        }//if TRUE or NULL
    }//for
    // No true operand found . . .
    return tok;
  }//execute
}//XqrlOR
