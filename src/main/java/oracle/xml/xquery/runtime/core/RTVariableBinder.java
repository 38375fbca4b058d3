package oracle.xml.xquery.runtime.core;

import oracle.xml.xquery.compiler.CodeGenData;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ForLetVariable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.MaterializedTokenIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Binds the run-time references of one variable to its values. A run is open, then next until
 * it returns false, then close: a let binding binds once, to the whole sequence; an item binding
 * binds each item of the sequence in turn.
 */
public abstract class RTVariableBinder {

    protected final RTVariable[] m_vars;

    protected RTVariableBinder(RTVariable[] vars) {
        m_vars = vars;
    }

    public abstract void open() throws XQueryException;

    /**
     * Binds the next value; false when there is none.
     */
    public abstract boolean next() throws XQueryException;

    public abstract void close() throws XQueryException;

    /**
     * The binder for the clones, in ctx, of the variables and the sequence.
     */
    public abstract RTVariableBinder clone(CloningContext ctx) throws CloneNotSupportedException;

    /**
     * The sequence whose values are bound.
     */
    protected abstract TokenIterator sequence();

    /**
     * Draws the sequence as the input of the iterator named from.
     */
    public void draw(Grapher g, String from) {
        TokenIterator seq = sequence();
        g.edge(from, seq.getName(), "in", "");
        ((Drawable) seq).draw(g);
    }

    /**
     * Generates the iteration over the items of seq with var bound to each, for body: the pair
     * of body's iterator and the binder. The item is streamed to a single reference outside any
     * loop, and materialized otherwise.
     */
    public static Pair<TokenIterator, RTVariableBinder> commonItemBindingCodegen(Expression seq,
            Expression body, ForLetVariable var, CodeGenData data) throws XQueryException {
        int numOcc = body.computeOccurences(var);
        // The item is read more than once when there are several references or a reference inside
        // a loop. A stream can be read only once, so the item is held in memory instead; the
        // annotation can also force this.
        boolean doMaterialize = numOcc > 1 || body.usesInsideLoop(var)
                || Boolean.TRUE.equals(var.getAnnotation("force_mat"));
        TokenIterator seqItr = seq.codeGenCommonImpl(data);
        // This must be set before the body is generated, so that the body's references are
        // generated to read a materialized value.
        if (doMaterialize) {
            data.setBindsToMaterialized(var);
        }
        TokenIterator bodyItr = body.codeGenCommonImpl(data);
        RTVariable[] rtVars = var.getRTVariables(data);
        RTVariableBinder binder;
        // Streaming needs exactly one reference. With no reference (numOcc 0), rtVars may be
        // empty, and the buffering binder still reads every item, so the body runs once per item.
        if (numOcc == 1 && !doMaterialize) {
            binder = new ItemBinder(rtVars[0], seqItr);
        } else {
            binder = new MatSequenceBinder(rtVars, seqItr, true);
        }
        return new Pair<TokenIterator, RTVariableBinder>(bodyItr, binder);
    }

    private static MaterializedTokenIterator wholeBuffer(TokenBuffer buffer) {
        // This covers positions 0 through size() - 1: a buffer of 5 tokens gives 0 to 4. Each call
        // returns a new iterator, so every reference reads the buffer on its own.
        return buffer.rangeiterator(new int[] { 0 }, new int[] { buffer.size() - 1 }, 1);
    }

    /**
     * Binds the one reference of a variable to the whole sequence, which it then streams.
     */
    public static final class SequenceBinder extends RTVariableBinder {
        private final TokenIterator m_seq;
        private boolean m_bound;

        public SequenceBinder(RTVariable var, TokenIterator seq) {
            super(new RTVariable[] { var });
            m_seq = seq;
        }

        public void open() {
            // The flag is reset on each open, so a run binds exactly once.
            m_bound = false;
        }

        public boolean next() {
            if (m_bound) {
                return false;
            }
            // The stream is bound unopened. The reference opens and closes it, so this binder's
            // open and close leave it alone.
            m_vars[0].bind(m_seq);
            m_bound = true;
            return true;
        }

        public void close() {
        }

        public RTVariableBinder clone(CloningContext ctx) throws CloneNotSupportedException {
            return new SequenceBinder(ctx.getCloneFor(m_vars[0]), ctx.getCloneFor(m_seq));
        }

        protected TokenIterator sequence() {
            return m_seq;
        }
    }

    /**
     * Reads the sequence (itemwise: one item of it per next) into memory and binds every
     * reference to its own stream over the tokens read.
     */
    public static final class MatSequenceBinder extends RTVariableBinder {
        private final TokenIterator m_seq;
        private final boolean m_itemwise;
        private final TokenBuffer m_buffer = new TokenBuffer();
        private final ItemIterator m_item = new ItemIterator();
        private boolean m_bound;

        public MatSequenceBinder(RTVariable[] vars, TokenIterator seq, boolean itemwise) {
            super(vars);
            m_seq = seq;
            m_itemwise = itemwise;
        }

        public void open() throws XQueryException {
            m_bound = false;
            // In itemwise mode the sequence stays open across the whole run. In whole mode it is
            // opened and closed inside the single next.
            if (m_itemwise) {
                m_seq.open();
            }
        }

        public boolean next() throws XQueryException {
            // The buffer is reused for each value. A reference must be done with the previous
            // value before next is called again, because its iterator reads the same buffer.
            m_buffer.clear();
            if (m_itemwise) {
                if (!m_seq.hasNext()) {
                    return false;
                }
                // The item iterator delivers just one item of the sequence, so the buffer holds a
                // single item's tokens.
                m_item.bind(m_seq);
                m_item.open();
                m_buffer.addAll(m_item);
                m_item.close();
            } else {
                if (m_bound) {
                    return false;
                }
                m_seq.open();
                m_buffer.addAll(m_seq);
                m_seq.close();
                m_bound = true;
            }
            for (RTVariable var : m_vars) {
                var.bind(wholeBuffer(m_buffer));
            }
            return true;
        }

        public void close() throws XQueryException {
            if (m_itemwise) {
                m_seq.close();
            }
            // Clearing frees the held tokens when the run ends.
            m_buffer.clear();
        }

        public RTVariableBinder clone(CloningContext ctx) throws CloneNotSupportedException {
            return new MatSequenceBinder(ctx.getCloneFor(m_vars), ctx.getCloneFor(m_seq), m_itemwise);
        }

        protected TokenIterator sequence() {
            return m_seq;
        }
    }

    /**
     * Binds every reference to a copy of a sequence that is held in memory already.
     */
    public static final class AlreadyMaterializedSeqBinder extends RTVariableBinder {
        private final MaterializedTokenIterator m_seq;
        private boolean m_bound;

        public AlreadyMaterializedSeqBinder(RTVariable[] vars, MaterializedTokenIterator seq) {
            super(vars);
            m_seq = seq;
        }

        public void open() {
            m_bound = false;
        }

        public boolean next() throws XQueryException {
            if (m_bound) {
                return false;
            }
            for (RTVariable var : m_vars) {
                // Each reference gets its own copy for reading, so references over the same held
                // value do not move each other's position.
                var.bind(m_seq.getRuntimeClone());
            }
            m_bound = true;
            return true;
        }

        public void close() {
        }

        public RTVariableBinder clone(CloningContext ctx) throws CloneNotSupportedException {
            return new AlreadyMaterializedSeqBinder(ctx.getCloneFor(m_vars),
                    (MaterializedTokenIterator) ctx.getCloneFor(m_seq));
        }

        protected TokenIterator sequence() {
            return m_seq;
        }
    }

    /**
     * Streams each item of the sequence to the one reference of the variable; what the
     * reference leaves unread of an item is skipped before the next is bound.
     */
    public static final class ItemBinder extends RTVariableBinder {
        private final TokenIterator m_seq;
        private final ItemIterator m_item = new ItemIterator();
        private boolean m_started;

        public ItemBinder(RTVariable var, TokenIterator seq) {
            super(new RTVariable[] { var });
            m_seq = seq;
        }

        public void open() throws XQueryException {
            m_seq.open();
            m_started = false;
        }

        public boolean next() throws XQueryException {
            if (m_started) {
                // Whatever the reference left unread of the previous item is consumed first.
                // Otherwise hasNext would see the rest of that item instead of the next item.
                m_item.exhaust();
            }
            if (!m_seq.hasNext()) {
                return false;
            }
            m_item.bind(m_seq);
            m_vars[0].bind(m_item);
            m_started = true;
            return true;
        }

        public void close() throws XQueryException {
            // The sequence was opened in open, not by the reference, so the binder closes it.
            m_seq.close();
        }

        public RTVariableBinder clone(CloningContext ctx) throws CloneNotSupportedException {
            return new ItemBinder(ctx.getCloneFor(m_vars[0]), ctx.getCloneFor(m_seq));
        }

        protected TokenIterator sequence() {
            return m_seq;
        }
    }
}
