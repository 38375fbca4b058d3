package oracle.xml.xquery.runtime.sort;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.typing.Cast;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The items of one group of an input in which equal grouping values are adjacent: the group's
 * first item and the items after it whose grouping values equal its own. The grouping values of
 * an item are those of the grouping functions with the variables bound to the item. The first
 * item of the next group is read ahead; exhaust skips the rest of the current group and makes
 * that group current. When the input is a sort, the grouping values are compared cast to the key
 * types it inferred, as its own values are, since the equal functions are those of these types;
 * they are handed on with their own types.
 */
public class GroupNoSortIterator extends GenericIterator {

    /**
     * AT_FIRST means the first item is not yet streamed. IN_ITEM means m_current is being read.
     * GROUP_DONE means the group has no more tokens.
     */
    private static final int AT_FIRST = 0;
    private static final int IN_ITEM = 1;
    private static final int GROUP_DONE = 2;

    private final TokenIterator m_sequence;
    private final RTVariable[] m_vars;
    private final TokenIterator[] m_functions;
    private final ComparisonIterator[] m_eqFuncs;
    private final ItemIterator m_item = new ItemIterator();

    private TokenBuffer m_first;
    private Token[] m_values;
    private TokenBuffer m_ahead;
    private Token[] m_aheadValues;
    private boolean m_moreGroups;
    private Cast[] m_casts;

    private int m_phase;
    private TokenIterator m_current;

    public GroupNoSortIterator(Context context, Context staticContext, TokenIterator sequence,
            RTVariable[] vars, TokenIterator[] groupingFunctions, ComparisonIterator[] eqFuncs) {
        super(context, staticContext);
        m_sequence = sequence;
        m_vars = vars;
        m_functions = groupingFunctions;
        m_eqFuncs = eqFuncs;
    }

    /**
     * Makes the group of the next item of the (open) input the current group.
     */
    public void initialize() throws XQueryException {
        // The casts are reset so that the key types are taken from the input again.
        m_ahead = null;
        m_aheadValues = null;
        m_casts = null;
        m_first = readItem();
        m_values = m_first == null ? null : groupingValues(m_first);
        m_moreGroups = m_first != null;
        // For an empty input there is no group, and fetchNext returns null at once.
        m_phase = m_first == null ? GROUP_DONE : AT_FIRST;
        m_current = null;
    }

    public Token[] getGroupingValues() {
        return m_values;
    }

    /**
     * A stream over the first item of the current group.
     */
    public MaterializedTokenStream getFirstItem() {
        // Each call gives a new stream over the buffered first item, independent of how far the
        // group has been read.
        return MaterializedTokenStream.create().init(m_first);
    }

    public boolean moreGroupsAvailable() {
        return m_moreGroups;
    }

    /**
     * Skips the rest of the current group; the group read ahead becomes current.
     */
    public void exhaust() throws XQueryException {
        // Draining the group reads the input until an item with different values is read ahead or
        // the input ends.
        while (advance() != null) {
        }
        if (m_ahead != null) {
            m_first = m_ahead;
            m_values = m_aheadValues;
            m_ahead = null;
            m_aheadValues = null;
            m_phase = AT_FIRST;
        } else {
            // With nothing read ahead the input is exhausted, and the phase stays GROUP_DONE.
            m_moreGroups = false;
        }
    }

    protected Token fetchNext() throws XQueryException {
        return advance();
    }

    /**
     * The next token of the current group, reading the input as far as the group goes.
     */
    private Token advance() throws XQueryException {
        while (true) {
            switch (m_phase) {
            case AT_FIRST:
                m_current = m_first.iterator();
                m_current.open();
                m_phase = IN_ITEM;
                break;
            case IN_ITEM: {
                Token t = m_current.next();
                if (t != null) {
                    return t;
                }
                m_current.close();
                m_current = null;
                // Computing the grouping values of the next item rebinds the variables to that
                // item.
                TokenBuffer next = readItem();
                if (next == null) {
                    m_phase = GROUP_DONE;
                    break;
                }
                Token[] values = groupingValues(next);
                // Only the cast keys are compared. m_values and values keep their own types for
                // getGroupingValues.
                if (GroupIterator.sameValues(keys(m_values), keys(values), m_eqFuncs)) {
                    m_current = next.iterator();
                    m_current.open();
                } else {
                    // The input cannot be reread, so the first item of the next group is kept here
                    // for exhaust.
                    m_ahead = next;
                    m_aheadValues = values;
                    m_phase = GROUP_DONE;
                }
                break;
            }
            default:
                return null;
            }
        }
    }

    private TokenBuffer readItem() throws XQueryException {
        return GroupIterator.readItem(m_item, m_sequence);
    }

    private Token[] groupingValues(TokenBuffer item) throws XQueryException {
        // The casts are built once per initialize, on the first item. There is no cast for an
        // input that is not a sort, for a missing type, or for an untyped atomic key.
        if (m_casts == null) {
            m_casts = new Cast[m_functions.length];
            XQueryType[] types = m_sequence instanceof SortIterator
                ? ((SortIterator) m_sequence).getTypeAnnot() : null;
            for (int i = 0; types != null && i < m_casts.length; i++) {
                if (types[i] != null && !XQueryType.UNTYPEDATOMIC.equals(types[i])) {
                    m_casts[i] = GenericCast.getCastFor(m_context, m_staticContext,
                        m_context.getTokenFactory(), types[i]);
                }
            }
        }
        // Each variable gets its own new iterator over the item, so each one reads it from the
        // start.
        for (RTVariable var : m_vars) {
            var.bind(item.iterator());
        }
        Token[] values = new Token[m_functions.length];
        for (int i = 0; i < m_functions.length; i++) {
            m_functions[i].open();
            // Only the first token of each function counts, and an empty result gives null. It is
            // materialized so that it outlives closing the function.
            Token t = m_functions[i].next();
            values[i] = t == null ? null : t.materialize();
            m_functions[i].close();
        }
        return values;
    }

    /**
     * The grouping values cast to the key types of the sort, as the equal functions take them.
     */
    private Token[] keys(Token[] values) throws XQueryException {
        // The values are copied so that casting never overwrites the values kept for
        // getGroupingValues. m_casts is already built, because groupingValues runs first.
        Token[] keys = values.clone();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != null && m_casts[i] != null) {
                keys[i] = m_casts[i].cast(keys[i]).materialize();
            }
        }
        return keys;
    }

    /**
     * A group belongs to the run of its grouping iterator and is not copied on its own.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        throw new CloneNotSupportedException(getClass().getName());
    }
}
