/*
 * Implements an equality join by indexing one input and probing it with the other. startRun
 * evaluates every key pair for every item of both buffered inputs, builds a KeyIndex over the
 * inside side's values and keeps the outside side's values. nextPair then walks the outside items
 * in order, probing once per item, and afterwards makes a tail pass over the inside items that no
 * probe matched. Both passes pad unmatched items of a preserved side with -1.
 */
package oracle.xml.xquery.runtime.join;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Equality join through an index: the key expressions of each pair are evaluated once per item,
 * the items of the inside input are indexed on the first pair's values, and each outside item
 * is paired with the inside items whose values equal its own for every pair. The order of the
 * results and the preserved sides are as for the nested loop join.
 */
public class IndexJoinIterator extends PairJoinIterator {

    /**
     * Per key pair, the expression evaluated on left items and the variables handed with it to
     * keys; the right-hand arrays mirror these, and all are indexed by pair.
     */
    protected final TokenIterator[] m_leftKeys;
    protected final RTVariable[][] m_leftKeyVars;
    protected final TokenIterator[] m_rightKeys;
    protected final RTVariable[][] m_rightKeyVars;
    private final boolean m_preserveLeft;
    private final boolean m_preserveRight;
    /**
     * True when left items drive the probes and right items are indexed; false swaps the roles,
     * while pair still takes the left position first.
     */
    private final boolean m_leftIsOutside;

    private KeyIndex m_index;
    /**
     * Keys of the outside items, shaped as allKeys returns them.
     */
    private List<List<Object>>[] m_outerKeys;
    private int m_outer;
    /**
     * Inside positions matching the current outside item, or null before that item has been
     * probed; m_candidate is the next one to pair.
     */
    private List<Integer> m_candidates;
    private int m_candidate;
    /**
     * Next inside position for the tail pass, which runs once every outside item is done.
     */
    private int m_tail;
    /**
     * Inside positions paired at least once, so the tail pass pads only the others.
     */
    private BitSet m_matchedInner;

    public IndexJoinIterator(Context runtimeContext, Context staticContext,
            TokenIterator leftInputIter, TokenIterator rightInputIter, TokenIterator[] leftKeys,
            RTVariable[][] leftKeyVars, TokenIterator[] rightKeys, RTVariable[][] rightKeyVars,
            TokenIterator retIter, RTVariable[] leftRetVars, RTVariable[] rightRetVars,
            boolean preserveLeft, boolean preserveRight, boolean leftIsOutside) {
        super(runtimeContext, staticContext, leftInputIter, rightInputIter, retIter, leftRetVars,
                rightRetVars);
        m_leftKeys = leftKeys;
        m_leftKeyVars = leftKeyVars;
        m_rightKeys = rightKeys;
        m_rightKeyVars = rightKeyVars;
        m_preserveLeft = preserveLeft;
        m_preserveRight = preserveRight;
        m_leftIsOutside = leftIsOutside;
    }

    /**
     * keys[p][i]: the values of key pair p for item i of items.
     */
    @SuppressWarnings("unchecked")
    protected List<List<Object>>[] allKeys(TokenIterator[] keyIters, RTVariable[][] keyVars,
            Items items) throws XQueryException {
        // Indexed by pair first, so keys[p].get(i) is one item's value list; n pairs over m items
        // make n*m calls to keys.
        List<List<Object>>[] keys = new List[keyIters.length];
        for (int p = 0; p < keyIters.length; p++) {
            keys[p] = new ArrayList<List<Object>>(items.size());
            for (int i = 0; i < items.size(); i++) {
                keys[p].add(keys(keyIters[p], keyVars[p], items, i));
            }
        }
        return keys;
    }

    /**
     * The values per pair of item i, from keys computed by allKeys.
     */
    protected static List<List<Object>> itemKeys(List<List<Object>>[] keys, int i) {
        List<List<Object>> r = new ArrayList<List<Object>>(keys.length);
        for (List<List<Object>> k : keys) {
            r.add(k.get(i));
        }
        return r;
    }

    /**
     * All key values are computed up front, so each key expression runs once per item however many
     * probes follow.
     */
    protected void startRun() throws XQueryException {
        List<List<Object>>[] leftKeys = allKeys(m_leftKeys, m_leftKeyVars, m_left);
        List<List<Object>>[] rightKeys = allKeys(m_rightKeys, m_rightKeyVars, m_right);
        m_index = new KeyIndex(m_leftIsOutside ? rightKeys : leftKeys);
        m_outerKeys = m_leftIsOutside ? leftKeys : rightKeys;
        m_outer = 0;
        m_candidates = null;
        m_tail = 0;
        m_matchedInner = new BitSet();
    }

    protected boolean nextPair() throws XQueryException {
        int outerSize = m_leftIsOutside ? m_left.size() : m_right.size();
        int innerSize = m_leftIsOutside ? m_right.size() : m_left.size();
        // Example, left outside, both sides preserved, three right items: left 0 probes to [0, 2],
        // left 1 to []; results are (0,0), (0,2), (1,-1), then the tail gives (-1,1).
        while (m_outer < outerSize) {
            if (m_candidates == null) {
                // With no key pairs nothing is probed, and every outside item counts as unmatched.
                m_candidates = m_leftKeys.length == 0 ? new ArrayList<Integer>()
                        : m_index.probe(itemKeys(m_outerKeys, m_outer));
                m_candidate = 0;
            }
            if (m_candidate < m_candidates.size()) {
                int inner = m_candidates.get(m_candidate++).intValue();
                m_matchedInner.set(inner);
                // Maps back to (left, right) order; with the right side outside, outer 3 and inner
                // 1 give pair(1, 3).
                return m_leftIsOutside ? pair(m_outer, inner) : pair(inner, m_outer);
            }
            // Candidates exhausted: move on, and clear m_candidates so the next loop probes the
            // next item.
            int o = m_outer++;
            boolean matched = !m_candidates.isEmpty();
            m_candidates = null;
            // An unmatched outside item yields one -1 padded pair only when its side is preserved;
            // otherwise the loop goes on.
            if (!matched) {
                if (m_leftIsOutside && m_preserveLeft) {
                    return pair(o, -1);
                }
                if (!m_leftIsOutside && m_preserveRight) {
                    return pair(-1, o);
                }
            }
        }
        while (m_tail < innerSize) {
            int i = m_tail++;
            if (!m_matchedInner.get(i)) {
                if (m_leftIsOutside && m_preserveRight) {
                    return pair(-1, i);
                }
                if (!m_leftIsOutside && m_preserveLeft) {
                    return pair(i, -1);
                }
            }
        }
        // false ends the run.
        return false;
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        IndexJoinIterator clone = new IndexJoinIterator(cc.getContext(), m_staticContext,
                cc.getCloneFor(m_leftInputIter), cc.getCloneFor(m_rightInputIter),
                cc.getCloneFor(m_leftKeys), cc.getCloneFor(m_leftKeyVars),
                cc.getCloneFor(m_rightKeys), cc.getCloneFor(m_rightKeyVars),
                cc.getCloneFor(m_retIter), cc.getCloneFor(m_leftRetVars),
                cc.getCloneFor(m_rightRetVars), m_preserveLeft, m_preserveRight, m_leftIsOutside);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        // The clone is built on the cloning context and registered with its query terminator.
        cc.getContext().getQueryTerminator().register(clone);
        return clone;
    }
}
