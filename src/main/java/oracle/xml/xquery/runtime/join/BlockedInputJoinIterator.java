package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Block nested loop: runs a join on one block of left items at a time, so the join holds one
 * block of the left input in memory and evaluates its right input once per block instead of
 * once per left item. Each left item meets the whole right input within its block, so the
 * results are those of the unblocked join, in the same order. An inner join stops once a run
 * finds the right input empty, since no later block can then have a result.
 */
public class BlockedInputJoinIterator extends PluggableJoinIterator {

    /** Items per block. */
    static final int BLOCK_ITEMS = 256;

    /**
     * These positive states sit between the base class's 0, -1 and -99.
     */
    private static final int ST_NEXT_BLOCK = 1;
    private static final int ST_IN_BLOCK = 2;

    private final PluggableJoinIterator m_join;
    private final byte m_mode;
    private final boolean m_innerJoin;

    private final TokenBuffer m_block = new TokenBuffer();
    private boolean m_leftOpen;
    private boolean m_joinOpen;

    public BlockedInputJoinIterator(PluggableJoinIterator join, byte mode, boolean innerJoin) {
        // The wrapped join's inputs and return expression are taken over; setInputs later gives
        // the wrapped join one block at a time in place of the left input.
        super(join.getContext(), join.getStaticContext(), join.m_leftInputIter,
                join.m_rightInputIter, join.m_retIter, join.m_leftRetVars, join.m_rightRetVars);
        m_join = join;
        m_mode = mode;
        m_innerJoin = innerJoin;
        setName(join.getName() + "Blocked");
        setSourceLocation(join.getSourceLocation());
    }

    public void setTokenFactory(TokenFactory tf) {
        super.setTokenFactory(tf);
        // The wrapped join does the joining, so it needs the same factory.
        m_join.setTokenFactory(tf);
    }

    public void die(XQueryException err) {
        super.die(err);
        // The error is passed on so that the wrapped join stops as well.
        m_join.die(err);
    }

    protected Token fetchNext() throws XQueryException {
        if (m_die != null) {
            throw m_die;
        }
        // Both 0 (never run) and -1 (reopened) start a run by opening the left input.
        if (m_state == 0 || m_state == -1) {
            m_leftInputIter.open();
            m_leftOpen = true;
            m_state = ST_NEXT_BLOCK;
        }
        while (true) {
            switch (m_state) {
            case ST_IN_BLOCK: {
                Token t = m_join.next();
                if (t != null) {
                    return t;
                }
                closeJoin();
                m_state = ST_NEXT_BLOCK;
                // Only a PairJoinIterator reports an empty right input; an inner join with it
                // empty has no result for any block, so the rest of the left input is skipped.
                if (m_innerJoin && m_join instanceof PairJoinIterator
                        && ((PairJoinIterator) m_join).rightWasEmpty()) {
                    finishRun();
                    return null;
                }
                break;
            }
            case ST_NEXT_BLOCK:
                // A left input with no items ends the run without ever opening the wrapped join.
                if (!m_leftInputIter.hasNext()) {
                    finishRun();
                    return null;
                }
                // The same right input goes with every block: 1000 left items give blocks of 256,
                // 256, 256 and 232, so four evaluations of it.
                m_join.setInputs(readBlock(), m_rightInputIter);
                m_join.open();
                m_joinOpen = true;
                m_state = ST_IN_BLOCK;
                break;
            default:
                return null;
            }
        }
    }

    /**
     * The next block of left items, as a stream over its buffered tokens.
     */
    private TokenIterator readBlock() throws XQueryException {
        // Reusing the buffer is possible because closeJoin has already finished the previous
        // block.
        m_block.clear();
        // The limit counts items, not tokens; every token of each item is copied into the block.
        for (int n = 0; n < BLOCK_ITEMS && m_leftInputIter.hasNext(); n++) {
            m_itemIter.bind(m_leftInputIter);
            m_itemIter.open();
            m_block.addAll(m_itemIter);
            m_itemIter.close();
        }
        return m_block.iterator();
    }

    private void finishRun() throws XQueryException {
        // The guard lets close call finishRun again after fetchNext already did.
        if (m_leftOpen) {
            m_leftOpen = false;
            m_leftInputIter.close();
        }
        // -99 sends later fetchNext calls to default, which returns null, until open sets -1.
        m_state = -99;
    }

    private void closeJoin() throws XQueryException {
        if (m_joinOpen) {
            m_joinOpen = false;
            m_join.close();
        }
    }

    public void close() throws XQueryException {
        try {
            // The join is closed before the left input, and finally makes sure the base close runs
            // even if either throws.
            closeJoin();
            finishRun();
        } finally {
            super.close();
        }
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        BlockedInputJoinIterator clone = new BlockedInputJoinIterator(
                (PluggableJoinIterator) cc.getCloneFor(m_join), m_mode, m_innerJoin);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.attribute(getName(), "mode", String.valueOf(m_mode));
        g.edge(getName(), m_join.getName(), "join", "");
        m_join.draw(g);
    }
}
