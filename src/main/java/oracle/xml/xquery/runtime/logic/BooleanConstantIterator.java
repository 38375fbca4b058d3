/*
 * Base for iterators that emit one fixed boolean token and then end. Subclasses place the token in
 * m_value, fetchNext hands it out once, and init clears the one-shot flag so the sequence can be
 * read again.
 */
package oracle.xml.xquery.runtime.logic;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class BooleanConstantIterator extends FirstOrderIterator {
    protected BooleanToken m_value;
    private boolean m_done;

    public BooleanConstantIterator(Context ctx, Context exprCtx, TokenIterator[] subIters) {
        super(ctx, exprCtx, subIters);
    }

    protected void init() {
        m_done = false;
    }

    protected final Token fetchNext() {
        // The constant is delivered once, then the sequence ends
        if (m_done)
            return null;
        m_done = true;
        
        // A null m_value means no subclass assigned it; this check runs only in debug mode, and
        // otherwise null is returned as if the sequence were empty.
        if (XQRL.DEBUG_RUNTIME && m_value == null)
            throw new IllegalStateException();
        
        return m_value;
    }
}
