package oracle.xml.xquery.runtime.logic;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Logical AND over boolean-or-empty operands: any false gives that false token, otherwise any
 * empty operand gives empty, otherwise true.
 */
public class XqrlAND extends FunctionIterator {
    public XqrlAND(Context ctx, Context exprCtx, TokenIterator[] subIters) {
        super(ctx, exprCtx, subIters);
    }

    /** See {@link FunctionIterator#execute}. */
    protected final Token execute() throws XQueryException {
        // Evaluate the first operand...
        // If it's false, we don't need to bother with the rest
        BooleanToken tok = (BooleanToken) m_subIters[0].next();
        // An empty first operand does not short-circuit; later operands may still yield false,
        // which wins over empty.
        if (tok != null && !tok.getBooleanValue())
            return tok;
        // Continue with the rest of the operands...
        for (int i = 1; i < m_subIters.length; i++) {
             if (XQRL.DEBUG_RUNTIME) {
                 // the operand must be empty or a boolean
                 final Token peek = m_subIters[i].peekNext();
                 if (peek != null && peek.getKind() != Token.Kind.BOOLEAN)
                     throw new IllegalArgumentException();
             }//if debug
            
            final BooleanToken next = (BooleanToken) m_subIters[i].next();
            // Empty does not stop the loop, because a later false still takes priority; for
            // example (true, (), false) gives false.
            if (next == null) {
                // if at least one gives us empty-sequence, we return the empty-sequence
                 tok = null;
            } else if (! next.getBooleanValue()) {
                // if one gives us false, we return false
                return next;
            }//if is empty
        }//for
        // In absense of false, we get here...
        return tok;
    }
}//XqrlAND
