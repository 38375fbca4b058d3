package oracle.xml.xquery.runtime.compare;

import java.util.ArrayList;
import java.util.List;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.node.Data;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A general comparison of two sequences of atomic values (=, !=, &lt;, &gt;, &lt;=, &gt;=): true
 * when some item of the first and some item of the second compare true, as the atomic general
 * comparison of the operation compares them (untyped values cast to the type of the other).
 * The operation is the one the operator stands for. Used where the optimizer has not turned
 * the comparison into a quantified one.
 */
public class GeneralComparison extends FunctionIterator {

    /** compares one pair of items; made on first use for the operation of the operator */
    private GeneralAtomicComparison m_atomic;

    /**
     * Both sequences are read through fn:data, which passes atomic values on and gives the typed
     * value of a node.
     */
    public GeneralComparison(Context ctx, Context staticCtx, TokenIterator[] inputs) {
        // Every input is wrapped in fn:data before it reaches the superclass, so every
        // sub-iterator is a Data; setTokenFactory and clone cast on that.
        super(ctx, staticCtx, atomized(ctx, staticCtx, inputs));
    }

    private static TokenIterator[] atomized(Context ctx, Context staticCtx, TokenIterator[] inputs) {
        TokenIterator[] data = new TokenIterator[inputs.length];
        for (int i = 0; i < inputs.length; i++)
            data[i] = new Data(ctx, staticCtx, new TokenIterator[] { inputs[i] });
        return data;
    }

    public void setTokenFactory(TokenFactory tf) {
        super.setTokenFactory(tf);
        // The Data wrappers get the same factory, so atomized tokens come from the factory this
        // iterator uses.
        for (TokenIterator data : m_subIters)
            ((Data) data).setTokenFactory(tf);
    }

    /**
     * The clone reads the clones of the original arguments, not of the fn:data around them.
     */
    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        TokenIterator[] args = new TokenIterator[m_subIters.length];
        for (int i = 0; i < args.length; i++)
            args[i] = ((Data) m_subIters[i]).getSubIterators()[0];
        GeneralComparison clone = new GeneralComparison(ctx.getContext(), m_staticContext,
                                                        ctx.getCloneFor(args));
        clone.setTokenFactory(ctx.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME)
            assertArity(2, 2);
        // The pair comparison is made once; a later init reuses it.
        if (m_atomic == null) {
            // The operation kind of the generic operator picks the pair comparison; any other kind
            // throws IllegalStateException.
            m_atomic = atomicComparison(((BaseOperator) getOperator()).getGenericOperator());
            // BasicTokenFactory is used when no factory has been set.
            m_atomic.setTokenFactory(m_tokenFactory != null ? m_tokenFactory : BasicTokenFactory.INSTANCE);
            m_atomic.setSourceLocation(m_sourceLoc);
        }
    }

    private GeneralAtomicComparison atomicComparison(BaseOperator.OperationKind kind) {
        switch (kind) {
        case EQ: return new GeneralAtomicEqual(m_context, m_staticContext, null);
        case NE: return new GeneralAtomicNotEqual(m_context, m_staticContext, null);
        case LT: return new GeneralAtomicLess(m_context, m_staticContext, null);
        case GT: return new GeneralAtomicGreater(m_context, m_staticContext, null);
        case LE: return new GeneralAtomicLessEqual(m_context, m_staticContext, null);
        case GE: return new GeneralAtomicGreaterEqual(m_context, m_staticContext, null);
        default: throw new IllegalStateException(String.valueOf(kind));
        }
    }

    protected Token execute() throws XQueryException {
        // the second sequence is read once and kept, the first one is streamed
        List<Token> right = new ArrayList<Token>();
        Token t;
        while ((t = m_subIters[1].next()) != null)
            right.add(t.materialize());
        // An empty right sequence gives false without reading the left one; for example () = (1,
        // 2) is false.
        if (!right.isEmpty()) {
            // One collator is taken for all pairs.
            XQueryCollator collator = m_atomic.getCollator();
            while ((t = m_subIters[0].next()) != null) {
                t = t.materialize();
                for (Token r : right) {
                    // The first true pair ends the search; for (1, 2) = (2, 3) that is the third
                    // compare, 2 against 2.
                    if (m_atomic.compare(t, r, collator))
                        return BasicTokenFactory.INSTANCE.createBoolean(true);
                }
            }
        }
        // The result is always a boolean and never empty, unlike a value comparison.
        return BasicTokenFactory.INSTANCE.createBoolean(false);
    }
}
