/*
 * Produces the integer range between two operands, with both ends included, as integer tokens
 * generated one per call. The first fetchNext call reads one token from each operand and then
 * falls through to emit the first value. Each later call emits the current value and increments
 * it. BigInteger arithmetic keeps bounds near the long limits from overflowing.
 */
package oracle.xml.xquery.runtime.sequences;

import java.math.BigInteger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class To extends FirstOrderIterator {
    //State management
    static final int ST_FIRST = 0; // not initialized yet
    static final int ST_NEXT = 1;  // positioned on the current token
    static final int ST_DONE = 2;  // nothing more to return

    private int m_state;
    private BigInteger m_current;
    private BigInteger m_last;

    public To(Context context, Context sctx, TokenIterator[] iters) {
        super(context, sctx, iters);
    }

    protected final void init() {
        m_state = ST_FIRST;

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(2, 2);
        }
    }

    protected final Token fetchNext() throws XQueryException {
        switch (m_state) {
            case ST_FIRST:
                Token tok1 = m_subIters[0].next();
                Token tok2 = m_subIters[1].next();

                // An empty operand gives an empty range.
                if ((tok1 == null) || (tok2 == null)) {
                    m_state = ST_DONE;
                    return null;
                }

                m_current = getIntegerValue(tok1);
                m_last = getIntegerValue(tok2);

                // A start greater than the end gives an empty range, as in 5 to 3.
                if (m_current.compareTo(m_last) > 0) {
                    m_state = ST_DONE;
                    return null;
                }

                m_state = ST_NEXT;

            case ST_NEXT:
                // Reaching the end marks the iterator done but still returns this last value; for
                // 3 to 5 the calls return 3, 4 and 5, and then null.
                if (m_current.compareTo(m_last) == 0) {
                    m_state = ST_DONE;
                }

                IntegerToken it = m_tokenFactory.createInteger(m_current);
                m_current = m_current.add(BigInteger.ONE);

                return it;

            case ST_DONE:
                return null;

            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Operands must be integer tokens; any other kind fails the cast.
     */
    private static final BigInteger getIntegerValue(Token tok)
            throws XQueryException {
        return ((IntegerToken) tok).getIntegerValue();
    }
}
