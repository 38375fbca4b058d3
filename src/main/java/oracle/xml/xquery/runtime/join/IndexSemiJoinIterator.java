/*
 * Runs an equality semi or anti join by indexing the right items' key values once per run and
 * probing the index with each left item's key values. startRun computes the key values of all left
 * items and builds a KeyIndex over the right ones, so it must come before nextPair. nextPair then
 * walks the left items in order through m_next and names a left item on its own when whether it
 * found a match differs from the anti flag.
 */
package oracle.xml.xquery.runtime.join;

import java.util.List;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Equality semi join through an index of the right items: the return expression is evaluated
 * once for each left item, in order, that has a right item with equal values for every key
 * pair; the anti join takes the left items that have none.
 */
public class IndexSemiJoinIterator extends IndexJoinIterator {

    private final boolean m_anti;

    private KeyIndex m_index;
    /**
     * Key values of the left items, in the same layout the KeyIndex takes: first by key pair, then
     * by item.
     */
    private List<List<Object>>[] m_leftKeyValues;
    /**
     * Position of the next left item to test, kept between calls so each nextPair resumes where
     * the last one stopped.
     */
    private int m_next;

    public IndexSemiJoinIterator(Context runtimeContext, Context staticContext,
            TokenIterator leftInputIter, TokenIterator rightInputIter, TokenIterator[] leftKeys,
            RTVariable[][] leftKeyVars, TokenIterator[] rightKeys, RTVariable[][] rightKeyVars,
            TokenIterator retIter, RTVariable[] leftRetVars, boolean antiJoin) {
        super(runtimeContext, staticContext, leftInputIter, rightInputIter, leftKeys, leftKeyVars,
                rightKeys, rightKeyVars, retIter, leftRetVars, null, false, false, true);
        m_anti = antiJoin;
    }

    protected void startRun() throws XQueryException {
        m_leftKeyValues = allKeys(m_leftKeys, m_leftKeyVars, m_left);
        m_index = new KeyIndex(allKeys(m_rightKeys, m_rightKeyVars, m_right));
        m_next = 0;
    }

    protected boolean nextPair() throws XQueryException {
        while (m_next < m_left.size()) {
            int i = m_next++;
            // With no key pairs the probe is skipped, since KeyIndex.probe reads the values of the
            // first pair; found is then false, so the semi join names no item and the anti join
            // names every one.
            boolean found = m_leftKeys.length > 0
                    && !m_index.probe(itemKeys(m_leftKeyValues, i)).isEmpty();
            // A semi join names the item when found is true (true != false); an anti join names it
            // when found is false (false != true).
            if (found != m_anti) {
                // -1 leaves the right side empty, so only left item i is bound for the return
                // expression.
                return pair(i, -1);
            }
        }
        return false;
    }

    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        // The copy is built from the clones of every sub-iterator and variable in cc, keeps the
        // anti flag, and is registered with the query terminator of the clone's context.
        IndexSemiJoinIterator clone = new IndexSemiJoinIterator(cc.getContext(), m_staticContext,
                cc.getCloneFor(m_leftInputIter), cc.getCloneFor(m_rightInputIter),
                cc.getCloneFor(m_leftKeys), cc.getCloneFor(m_leftKeyVars),
                cc.getCloneFor(m_rightKeys), cc.getCloneFor(m_rightKeyVars),
                cc.getCloneFor(m_retIter), cc.getCloneFor(m_leftRetVars), m_anti);
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        cc.getContext().getQueryTerminator().register(clone);
        return clone;
    }
}
