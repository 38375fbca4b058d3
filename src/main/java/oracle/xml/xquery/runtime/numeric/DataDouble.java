package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of atomization of item set and cast to double.
 *
 * <br>
 * 
 */
public class DataDouble extends FirstOrderIterator {
    // flag that indicates this operation is completed
    boolean m_done = true;

    // iterator over single item
    ItemIterator m_itemIter;

    // conversion iterator
    Any2Double m_any2Double;

    /**
     * Constructor of DataDouble atomizer/caster.
     * 
     * @param ctx Runtime context.
     * @param sctx Static context.
     * @param args Query arguments.
     * @throws XQueryException
     */
    public DataDouble(Context ctx, Context sctx, TokenIterator[] args)
            throws XQueryException {
        super(ctx, sctx, args);

        m_itemIter = new ItemIterator();
        m_any2Double = new Any2Double(ctx, sctx, null);
    }

    protected final void init() throws XQueryException {
        // m_done starts true, so fetchNext returns null until init has run.
        m_done = false;

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected final Token fetchNext() throws XQueryException {
        // Once the input ends or close runs, later calls keep returning null without touching the
        // input.
        if (m_done) {
            return null;
        }
        if (!m_subIters[0].hasNext()) {
            m_done = true;
            return null;
        }

        // The item iterator is rebound for each item, so one Any2Double is reused across the whole
        // sequence.
        m_itemIter.bind(m_subIters[0]);
        m_itemIter.open();

        Token token = m_any2Double.exec(m_itemIter);

        // Closed after every item so the next bind starts clean; if exec throws, the close is
        // skipped.
        m_itemIter.close();

        return token;
    }

    public final void close() throws XQueryException {
        super.close();
        m_done = true;
    }

    public void setTokenFactory(TokenFactory tokenFactory) {
        super.setTokenFactory(tokenFactory);
        // Passes the factory on, since Any2Double builds its cast from it.
        m_any2Double.setTokenFactory(tokenFactory);
    }
}
