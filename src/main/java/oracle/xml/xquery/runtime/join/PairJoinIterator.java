package oracle.xml.xquery.runtime.join;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.datetime.Time;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.core.IfThenElse;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.DateToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The joins that evaluate the return expression once per chosen pair of a left and a right
 * item: a run reads both inputs into memory, and nextPair names the pairs one after the other,
 * -1 standing for "no item" on a side. The return variables of a side are bound to its item, or
 * to the empty sequence for -1.
 */
abstract class PairJoinIterator extends PluggableJoinIterator {

    /**
     * States used by fetchNext: 0 before init, -1 inputs still to be read, ST_RUN pairs being
     * produced, -99 finished.
     */
    private static final int ST_RUN = 1;

    /** The items of an input, read into a buffer. */
    protected static final class Items {
        final TokenBuffer m_buffer = new TokenBuffer();
        /**
         * Per item, the start and end (exclusive) of its tokens in m_buffer. For example, items of
         * 3 and 2 tokens give {0, 3} and {3, 5}.
         */
        final List<int[]> m_bounds = new ArrayList<int[]>();

        int size() {
            return m_bounds.size();
        }

        void read(TokenIterator input, ItemIterator item) throws XQueryException {
            input.open();
            try {
                while (input.hasNext()) {
                    int start = m_buffer.size();
                    // Each pass copies the tokens of one input item into the shared buffer.
                    item.bind(input);
                    item.open();
                    m_buffer.addAll(item);
                    item.close();
                    m_bounds.add(new int[] { start, m_buffer.size() });
                }
            } finally {
                // The input is closed even when reading fails.
                input.close();
            }
        }

        TokenIterator iterator(int i) {
            // Any negative index gives the empty sequence.
            if (i < 0) {
                return EmptyIterator.INSTANCE;
            }
            int[] b = m_bounds.get(i);
            return m_buffer.iterator(b[0], b[1]);
        }
    }

    protected Items m_left;
    protected Items m_right;
    /** The pair named by the last nextPair. */
    protected int m_li;
    protected int m_ri;

    private boolean m_retOpen;

    protected PairJoinIterator(Context runtimeContext, Context staticContext,
            TokenIterator leftInputIter, TokenIterator rightInputIter, TokenIterator retIter,
            RTVariable[] leftRetVars, RTVariable[] rightRetVars) {
        super(runtimeContext, staticContext, leftInputIter, rightInputIter, retIter,
                leftRetVars, rightRetVars);
    }

    /**
     * Starts the pairs of a new run; m_left and m_right are read.
     */
    protected abstract void startRun() throws XQueryException;

    /**
     * Names the next pair in m_li and m_ri; false when there is none.
     */
    protected abstract boolean nextPair() throws XQueryException;

    /**
     * Names the pair li, ri (-1: that side is empty) as the next one; true.
     */
    protected final boolean pair(int li, int ri) {
        m_li = li;
        m_ri = ri;
        return true;
    }

    /**
     * True when the last run read an empty right input.
     */
    boolean rightWasEmpty() {
        // Null before the first run. close drops only m_left, so after close this still reports
        // the last run.
        return m_right != null && m_right.size() == 0;
    }

    protected Token fetchNext() throws XQueryException {
        if (m_die != null) {
            throw m_die;
        }
        // init runs only on the first call.
        if (m_state == 0) {
            init();
            m_state = -1;
        }
        if (m_state == -1) {
            // Both inputs are read completely, left before right, before the first pair is chosen.
            m_left = new Items();
            m_left.read(m_leftInputIter, m_itemIter);
            m_right = new Items();
            m_right.read(m_rightInputIter, m_itemIter);
            startRun();
            m_state = ST_RUN;
        }
        while (m_state == ST_RUN) {
            // The current pair's results are drained before the next pair is asked for, so each
            // pair's output stays contiguous.
            if (m_retOpen) {
                Token t = m_retIter.next();
                if (t != null) {
                    return t;
                }
                // Closed before the variables are bound to the next pair.
                m_retIter.close();
                m_retOpen = false;
            }
            if (!nextPair()) {
                // Once finished, later calls return null without reading the inputs again.
                m_state = -99;
                break;
            }
            // Sides with null variables are skipped by bind.
            bind(m_leftRetVars, m_left, m_li);
            bind(m_rightRetVars, m_right, m_ri);
            m_retIter.open();
            m_retOpen = true;
        }
        return null;
    }

    public void close() throws XQueryException {
        // Closes a return expression left open in the middle of a pair.
        if (m_retOpen) {
            m_retOpen = false;
            m_retIter.close();
        }
        m_left = null;
        super.close();
    }

    protected static void bind(RTVariable[] vars, Items items, int i) {
        if (vars != null) {
            for (RTVariable var : vars) {
                var.bind(items.iterator(i));
            }
        }
    }

    /**
     * The effective boolean value of cond with the variables bound to the items li and ri.
     */
    protected boolean matches(TokenIterator cond, RTVariable[] leftVars, RTVariable[] rightVars,
            int li, int ri) throws XQueryException {
        bind(leftVars, m_left, li);
        bind(rightVars, m_right, ri);
        // Rebinding here overwrites any earlier binding of the same variables.
        return IfThenElse.effectiveBooleanValue(this, cond);
    }

    /**
     * The values of keyIter with vars bound to item i of items, as keys that are equal when the
     * values are equal: numbers by value, strings and untyped values under the default collation.
     */
    protected List<Object> keys(TokenIterator keyIter, RTVariable[] vars, Items items, int i)
            throws XQueryException {
        bind(vars, items, i);
        // Strings are keyed under the default collation, so two strings that collate equal give
        // equal keys.
        XQueryCollator collator = XQueryCollatorFactory.getDefaultCollator(m_staticContext, m_context, null);
        List<Object> keys = new ArrayList<Object>(2);
        keyIter.open();
        try {
            Token t;
            while ((t = keyIter.next()) != null) {
                Object key = key(t, collator, m_context);
                // NaN is dropped, so it matches no value, not even NaN.
                if (key != null) {
                    keys.add(key);
                }
            }
        } finally {
            keyIter.close();
        }
        return keys;
    }

    /**
     * The key of an atomic value; null for a value equal to nothing (NaN). Dates and times
     * without a timezone take the implicit timezone of context, as their comparisons do.
     */
    static Object key(Token t, XQueryCollator collator, Context context) throws XQueryException {
        if (t instanceof IntegerToken) {
            // Trailing zeros are stripped, because BigDecimal equality counts scale. Integer 2,
            // decimal 2.00 and double 2.0 all give the same key 2.
            return new BigDecimal(((IntegerToken) t).getIntegerValue()).stripTrailingZeros();
        }
        if (t instanceof DecimalToken) {
            return ((DecimalToken) t).getDecimalValue().stripTrailingZeros();
        }
        if (t instanceof DoubleToken || t instanceof FloatToken) {
            double d = t instanceof DoubleToken ? ((DoubleToken) t).getDoubleValue()
                    : ((FloatToken) t).getFloatValue();
            if (Double.isNaN(d)) {
                return null;
            }
            if (Double.isInfinite(d)) {
                // BigDecimal cannot hold an infinity, so it stays a Double and equals only the
                // same infinity.
                return Double.valueOf(d);
            }
            // BigDecimal.valueOf goes through Double.toString, so a float widened to double keeps
            // its binary value. 0.1f gives 0.10000000149011612, which does not equal decimal 0.1.
            // Both zeros end as 0.
            return BigDecimal.valueOf(d).stripTrailingZeros();
        }
        if (t instanceof StringToken) {
            // Strings, untyped values and URIs all use the collator's key, so a string can match
            // an untyped value with the same text.
            return collator.key(((StringToken) t).getStringValue());
        }
        if (t instanceof UntypedAtomicToken) {
            return collator.key(((UntypedAtomicToken) t).getStringValue());
        }
        if (t instanceof URIToken) {
            return collator.key(((URIToken) t).getURIValue());
        }
        if (t instanceof TimeToken) {
            Time v = ((TimeToken) t).getTimeValue();
            // Without a timezone, the implicit timezone is applied, so the value can equal one
            // that has a timezone.
            return v.getTimezone() != null ? v : v.adjustToTimezone(context.getTimeZone());
        }
        if (t instanceof DateTimeToken || t instanceof DateToken) {
            // Dates are keyed as dateTimes.
            DateTime v = t instanceof DateToken ? ((DateToken) t).getDateValue().asDateTime()
                    : ((DateTimeToken) t).getDateTimeValue();
            return v.getTimezone() != null ? v : v.adjustToTimezone(context.getTimeZone());
        }
        if (t instanceof QNameToken) {
            return ((QNameToken) t).asQName();
        }
        if (t instanceof BooleanToken) {
            return Boolean.valueOf(((BooleanToken) t).getBooleanValue());
        }
        // Any other kind is keyed by its kind and text, so it matches only a value of the same
        // kind with the same text.
        return t.getKind() + ":" + t.materialize().toString();
    }
}
