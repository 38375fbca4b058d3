package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the joins of a left and a right input. m_state is 0 until the first run has set up the
 * join (init), -1 when a new run is to start on the inputs, -99 once the run is done; subclasses
 * use positive states of their own in between.
 */
public abstract class CommonJoinIterator extends GenericIterator {

    /**
     * These are not final, so a join can be given new inputs between runs.
     */
    protected TokenIterator m_leftInputIter;
    protected TokenIterator m_rightInputIter;

    /** Buffer for items of the left input. */
    protected final TokenBuffer m_leftBuf = new TokenBuffer();

    /** Reads one item of an input. */
    protected final ItemIterator m_itemIter = new ItemIterator();

    /**
     * 0: never run; -1: a new run is due; -99: run done; positive values belong to subclasses.
     */
    protected int m_state = 0;

    protected CommonJoinIterator(Context runtimeContext, Context staticContext,
            TokenIterator leftInputIter, TokenIterator rightInputIter) {
        super(runtimeContext, staticContext);
        m_leftInputIter = leftInputIter;
        m_rightInputIter = rightInputIter;
    }

    /**
     * Sets up what the join keeps from run to run; called once, on the first run.
     */
    protected void init() {
        m_leftBuf.clear();
    }

    /**
     * The next run starts over.
     */
    protected void reset() {
        // A join that never ran stays at 0, so its first run still calls init.
        if (m_state != 0) {
            m_state = -1;
        }
    }

    public void open() throws XQueryException {
        super.open();
        // Called after super.open, so every open asks for a fresh run.
        reset();
    }

    public void draw(Grapher g) {
        super.draw(g);
        g.edge(getName(), m_leftInputIter.getName(), "left", "");
        // An input that is not Drawable appears only as an edge.
        if (m_leftInputIter instanceof Drawable) {
            ((Drawable) m_leftInputIter).draw(g);
        }
        g.edge(getName(), m_rightInputIter.getName(), "right", "");
        if (m_rightInputIter instanceof Drawable) {
            ((Drawable) m_rightInputIter).draw(g);
        }
    }
}
