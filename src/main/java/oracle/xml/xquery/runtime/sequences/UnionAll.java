/*
 * Concatenates the tokens of all sub-iterators in order, draining each one until it returns null
 * before moving to the next.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class UnionAll extends FirstOrderIterator {
    /**
     * Index of the sub-iterator being drained; at or past the array length nothing is left.
     */
    private int m_currPos;
    
    public UnionAll(Context context, Context sctx, TokenIterator[] iters) {
        super(context, sctx, iters);
    }

    protected final void init() {
        m_currPos = 0;
    }

    protected final Token fetchNext() throws XQueryException {
        Token tok = null;
 
        while (m_currPos < m_subIters.length) {
            tok = m_subIters[m_currPos].next();
            if (tok != null) {
                return tok;
            }
            m_currPos++;
        }
        return null;
    }    

    protected final void deinit() {
        // Moving the position past the end makes later fetchNext calls return null without
        // touching any sub-iterator.
        m_currPos = m_subIters.length + 1;
    }
}
