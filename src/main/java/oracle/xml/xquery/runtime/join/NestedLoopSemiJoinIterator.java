/*
 * Runs a semi or anti join without an index: each left item, in order, is tested against the right
 * items with the join condition until one matches. The item is named alone when the result differs
 * from the anti flag. m_next keeps the position in the left input between calls, and startRun
 * resets it for each run.
 */
package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Nested loop semi join: the return expression is evaluated once for each left item, in order,
 * for which some right item satisfies the join condition; the anti join takes the left items for
 * which none does.
 */
public class NestedLoopSemiJoinIterator extends PairJoinIterator {

    private final TokenIterator m_compare;
    private final RTVariable[] m_leftCmpVars;
    private final RTVariable[] m_rightCmpVars;
    private final boolean m_anti;

    /**
     * Index of the next left item to test; advanced before testing, so a return resumes with the
     * following item.
     */
    private int m_next;

    public NestedLoopSemiJoinIterator(Context runtimeContext, Context staticContext,
            TokenIterator leftInputIter, TokenIterator rightInputIter, TokenIterator compareIter,
            RTVariable[] leftVars, RTVariable[] rightVars, TokenIterator retIter,
            RTVariable[] leftRetVars, boolean antiJoin) {
        super(runtimeContext, staticContext, leftInputIter, rightInputIter, retIter, leftRetVars,
                null);
        m_compare = compareIter;
        m_leftCmpVars = leftVars;
        m_rightCmpVars = rightVars;
        m_anti = antiJoin;
    }

    protected void startRun() {
        m_next = 0;
    }

    protected boolean nextPair() throws XQueryException {
        while (m_next < m_left.size()) {
            int i = m_next++;
            boolean found = false;
            // The right scan stops at the first match; with an empty right input found stays
            // false, so the semi join names nothing and the anti join names every left item.
            for (int j = 0; j < m_right.size() && !found; j++) {
                found = matches(m_compare, m_leftCmpVars, m_rightCmpVars, i, j);
            }
            // For the semi join a found match names the item; for the anti join only a failed
            // search does.
            if (found != m_anti) {
                // -1 binds the right side to the empty sequence, so the return expression sees
                // only left item i.
                return pair(i, -1);
            }
        }
        return false;
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // The copy is made from the clones in cc of the inputs, condition, variables and return
        // expression, and keeps the anti flag.
        NestedLoopSemiJoinIterator clone = new NestedLoopSemiJoinIterator(cc.getContext(),
                m_staticContext, cc.getCloneFor(m_leftInputIter),
                cc.getCloneFor(m_rightInputIter), cc.getCloneFor(m_compare),
                cc.getCloneFor(m_leftCmpVars), cc.getCloneFor(m_rightCmpVars),
                cc.getCloneFor(m_retIter), cc.getCloneFor(m_leftRetVars), m_anti);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        cc.getContext().getQueryTerminator().register(clone);
        return clone;
    }

    /**
     * Adds the condition as a child labelled condition; m_compare must implement Drawable for the
     * cast to work.
     */
    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_compare.getName(), "condition", "");
        ((Drawable) m_compare).draw(g);
    }
}
