package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the binary comparisons: reads one token from each operand and answers the boolean that
 * compare gives; an empty operand makes the result empty. A third argument, when given, names the
 * collation; otherwise the default collation of the static context is used. Comparisons are also
 * called directly through compare, with the collator of the caller.
 */
public abstract class ComparisonIterator extends FunctionIterator {

    public ComparisonIterator(Context ctx, Context staticCtx, TokenIterator[] subIters) {
        super(ctx, staticCtx, subIters);
    }

    protected void init() throws XQueryException {
        super.init();
        // The arity is checked only when runtime debugging is on.
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 3);
    }

    protected Token execute() throws XQueryException {
        Token left = m_subIters[0].next();
        // An empty left operand returns before the right operand is read.
        if (left == null)
            return null;
        Token right = m_subIters[1].next();
        if (right == null)
            return null;
        return m_tokenFactory.createBoolean(compare(left, right, getCollator()));
    }

    /**
     * The collator named by the third argument, else the (cached) default collator.
     */
    protected XQueryCollator getCollator() throws XQueryException {
        if (m_subIters.length > 2) {
            // An empty third argument falls back to the default collation.
            Token name = m_subIters[2].next();
            if (name != null)
                return XQueryCollatorFactory.getCollatorRelative(
                    ((AtomicToken)name).serialize(), m_staticContext, m_context, m_sourceLoc);
        }
        // Only the default collator is kept in this field; a named collator is looked up on every
        // call.
        if (m_defaultCollator == null)
            m_defaultCollator = XQueryCollatorFactory.getDefaultCollator(
                m_staticContext, m_context, m_sourceLoc);
        return m_defaultCollator;
    }

    /**
     * Compares two atomic tokens; the collator orders strings and may be null for the other
     * types.
     */
    public abstract boolean compare(Token t1, Token t2, XQueryCollator collator)
        throws XQueryException;

    private XQueryCollator m_defaultCollator;
}
