/*
 * Joins two read inputs by testing the join condition on every left and right pair, with one input
 * driving the outer loop and the other the inner loop. The cursors m_outer, m_inner and m_tail
 * keep their place between calls, so each nextPair resumes the loops and returns after naming one
 * pair. Two bit sets record which items matched. Once an outer item's inner loop is finished, it
 * can be named alone if unmatched. Inner items can only be named alone in a final tail pass, once
 * every outer item has been tried.
 */
package oracle.xml.xquery.runtime.join;

import java.util.BitSet;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Nested loop join: the return expression is evaluated for every pair of a left and a right
 * item for which the join condition holds, the items of the outside input in order, for each
 * the matching items of the other in order. An outer join also evaluates it once for every left
 * item without a partner (preserveLeft) or right item without one (preserveRight), with the
 * other side empty.
 */
public class NestedLoopJoinIterator extends PairJoinIterator {

    private final TokenIterator m_compare;
    private final RTVariable[] m_leftCmpVars;
    private final RTVariable[] m_rightCmpVars;
    private final boolean m_preserveLeft;
    private final boolean m_preserveRight;
    /**
     * True when left items drive the outer loop; the cursors then index left items on the outside
     * and right items on the inside.
     */
    private final boolean m_leftIsOutside;

    private int m_outer;
    private int m_inner;
    /** Unmatched items of the inside input are reported after the loops, from m_tail. */
    private int m_tail;
    /**
     * Bit i is set once left item i is part of a matching pair; the preserved sides use these bits
     * to find items without a partner.
     */
    private BitSet m_matchedLeft;
    private BitSet m_matchedRight;

    public NestedLoopJoinIterator(Context runtimeContext, Context staticContext,
            TokenIterator leftInputIter, TokenIterator rightInputIter, TokenIterator compareIter,
            RTVariable[] leftVars, RTVariable[] rightVars, TokenIterator retIter,
            RTVariable[] leftRetVars, RTVariable[] rightRetVars, boolean preserveLeft,
            boolean preserveRight, boolean leftIsOutside) {
        super(runtimeContext, staticContext, leftInputIter, rightInputIter, retIter, leftRetVars,
                rightRetVars);
        m_compare = compareIter;
        m_leftCmpVars = leftVars;
        m_rightCmpVars = rightVars;
        m_preserveLeft = preserveLeft;
        m_preserveRight = preserveRight;
        m_leftIsOutside = leftIsOutside;
    }

    /**
     * Resets the cursors and the matched sets for a new run, so a rerun reports pairs from the
     * start.
     */
    protected void startRun() {
        m_outer = 0;
        m_inner = 0;
        m_tail = 0;
        m_matchedLeft = new BitSet();
        m_matchedRight = new BitSet();
    }

    protected boolean nextPair() throws XQueryException {
        int outerSize = m_leftIsOutside ? m_left.size() : m_right.size();
        int innerSize = m_leftIsOutside ? m_right.size() : m_left.size();
        while (m_outer < outerSize) {
            while (m_inner < innerSize) {
                // Translates the loop positions into left and right indexes, for example outside
                // right with m_outer 2 and m_inner 0 gives li 0 and ri 2.
                int li = m_leftIsOutside ? m_outer : m_inner;
                int ri = m_leftIsOutside ? m_inner : m_outer;
                // The inner cursor advances before the test, so after a match is returned the next
                // call goes on with the following inner item.
                m_inner++;
                if (matches(m_compare, m_leftCmpVars, m_rightCmpVars, li, ri)) {
                    m_matchedLeft.set(li);
                    m_matchedRight.set(ri);
                    return pair(li, ri);
                }
            }
            // The inner loop for this outer item is finished, so all its matches are known; if it
            // is unmatched and its side is preserved, it is named alone before the next outer
            // item.
            int o = m_outer++;
            m_inner = 0;
            if (m_leftIsOutside && m_preserveLeft && !m_matchedLeft.get(o)) {
                return pair(o, -1);
            }
            if (!m_leftIsOutside && m_preserveRight && !m_matchedRight.get(o)) {
                return pair(-1, o);
            }
        }
        // An inner item's matches are only complete after all outer items; for example, with left
        // outside, preserveRight and right item 1 never matched, pair(-1, 1) comes here at the
        // end.
        while (m_tail < innerSize) {
            int i = m_tail++;
            if (m_leftIsOutside && m_preserveRight && !m_matchedRight.get(i)) {
                return pair(-1, i);
            }
            if (!m_leftIsOutside && m_preserveLeft && !m_matchedLeft.get(i)) {
                return pair(i, -1);
            }
        }
        return false;
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // The copy is rebuilt from the clones in cc of the inputs, condition, variables and return
        // expression, with the same preserve and loop-order flags.
        NestedLoopJoinIterator clone = new NestedLoopJoinIterator(cc.getContext(),
                m_staticContext, cc.getCloneFor(m_leftInputIter),
                cc.getCloneFor(m_rightInputIter), cc.getCloneFor(m_compare),
                cc.getCloneFor(m_leftCmpVars), cc.getCloneFor(m_rightCmpVars),
                cc.getCloneFor(m_retIter), cc.getCloneFor(m_leftRetVars),
                cc.getCloneFor(m_rightRetVars), m_preserveLeft, m_preserveRight, m_leftIsOutside);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        cc.getContext().getQueryTerminator().register(clone);
        return clone;
    }

    /**
     * The condition is drawn as its own child edge; m_compare must implement Drawable for the cast
     * to succeed.
     */
    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_compare.getName(), "condition", "");
        ((Drawable) m_compare).draw(g);
    }
}
