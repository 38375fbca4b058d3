/*
 * Base class for joins that another operator can drive block by block. setInputs swaps both inputs
 * and resets the iterator so it can be opened again over new data. The return expression and the
 * variables bound to left and right items are kept for subclasses. die only records an error in a
 * volatile field. setBlocked attaches fresh left and right bitmap masks.
 */
package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.querycide.Mortal;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class PluggableJoinIterator extends CommonJoinIterator implements Mortal {

    protected PluggableJoinIterator(Context runtimeContext, Context staticContext, TokenIterator leftInputIter, TokenIterator rightInputIter, TokenIterator retIter, RTVariable[] leftRetVars, RTVariable[] rightRetVars) {
        super(runtimeContext, staticContext, leftInputIter, rightInputIter);
        m_retIter = retIter;
        m_leftRetVars = leftRetVars;
        m_rightRetVars = rightRetVars;
    }

    /**
     * ParamPassingJoinIterator calls this before every open, passing one buffered left block and
     * either the real right input or an empty one.
     */
    public void setInputs(TokenIterator leftInputIter, TokenIterator rightInputIter) {
        m_leftInputIter = leftInputIter;
        m_rightInputIter = rightInputIter;
        reset();
    }
    
    /**
     * New masks are created on every call, whatever the flag; until the first call both getters
     * return null.
     */
    public void setBlocked(boolean bool) {
        m_leftInputMask = new BitmapIterator(m_context);
        m_rightInputMask = new BitmapIterator(m_context);
        m_blocked = bool;
    }
    
    public BitmapIterator getLeftMask() throws XQueryException {
        return m_leftInputMask;
    }
    
    public BitmapIterator getRightMask() throws XQueryException {
        return m_rightInputMask;
    }

    public void die(XQueryException err) {
        // Only the error is stored here. Because the field is volatile, a value set from another
        // thread is seen by the thread running the join.
        m_die = err;
    }

    public void draw(Grapher grapher) {
        super.draw(grapher);
        if (m_leftRetVars != null) {
            for (int i = 0; i < m_leftRetVars.length; i++) {
                grapher.edge(getName(), (m_leftRetVars[i]).getName(), "leftRetVars", "tomato");
            }
        }
        if (m_rightRetVars != null) {
            for (int i = 0; i < m_rightRetVars.length; i++) {
                grapher.edge(getName(), (m_rightRetVars[i]).getName(), "rightRetVars", "tomato");
            }
        }
        // The return iterator must be a GenericIterator, or this cast throws a ClassCastException.
        GenericIterator gi = (GenericIterator)m_retIter;
        grapher.edge(getName(), gi.getName(), "ret", "");
        gi.draw(grapher);
    }

    protected boolean m_blocked =  false;
    protected volatile XQueryException m_die;

    protected final RTVariable[] m_leftRetVars;
    protected final RTVariable[] m_rightRetVars;
    protected final TokenIterator m_retIter;

    protected BitmapIterator m_rightInputMask;
    protected BitmapIterator m_leftInputMask;

}
