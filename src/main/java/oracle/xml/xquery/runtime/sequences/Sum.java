/*
 * Sums the first argument. An empty input returns the second argument's token when there is one,
 * or else integer zero. A non-empty input is folded left to right through GenericAdd. Each item's
 * type is looked up through the context's token type mapper and checked by the shared
 * PolymorphicFunctions.Sum checker before it is added, and failures are reported as user errors.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.arithmetic.GenericAdd;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Sum extends FunctionIterator {

    /**
     * Static, so one checker instance serves every Sum iterator.
     */
    private static final PolymorphicFunctions.Sum TYPE_CHECKER =
            new PolymorphicFunctions.Sum();

    public Sum(Context context, Context sctx, TokenIterator[] iters) throws XQueryException {
        super(context, sctx, iters);
    }

    @Override
    protected final void init() throws XQueryException {
        super.init();

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 2);
        }
    }

    protected Token execute() throws XQueryException {
        // Emptiness is tested here, so sum() is reached with at least one item; with two arguments
        // only the first token of the second one is returned.
        if (!m_subIters[0].hasNext()) {
             if (m_subIters.length == 2) {
                return m_subIters[1].next();
            } else {
                return m_tokenFactory.createInteger(0L);
            }
        }

        return sum(m_context,
                   m_staticContext,
                   m_tokenFactory,
                   m_subIters[0]);
    }

    private Token sum(Context context,
                                Context sctx,
                                TokenFactory tf,
                                TokenIterator iter) throws XQueryException {
        // A new adder is built on each call and given this iterator's token factory, which it then
        // uses to create its results.
        GenericAdd add = new GenericAdd(context, sctx, null);
        add.setTokenFactory(tf);

        // type-check every token and add it to the running total
        if (!iter.hasNext()) {
            return null;
        }

        // The first item seeds the running total and is materialized; a single-item input is
        // returned after its type check, with no addition.
        Token tok = iter.next().materialize();
        XQueryType tokType = 
            context.getTokenTypeMapper().getXQueryType(tok);

        if(tokType == null) {
            reportUserError(XQueryTypeException.BAD_TYPE,
                            tok.getTypeQName().canonicalString());
        }

        XQueryType checked = TYPE_CHECKER.typeCheck(tokType, false);

        // A NONE result from the checker marks a type that fn:sum does not accept.
        if(checked.equals(XQueryType.NONE)) {
            reportUserError(XQueryDynamicException.BAD_ARG_TYPE,
                            tokType, "fn:sum");
        }

        while (iter.hasNext()) {
            Token next = iter.next();
            tokType = 
                context.getTokenTypeMapper().getXQueryType(next);
            if(tokType == null) {
                reportUserError(XQueryTypeException.BAD_TYPE,
                                next.getTypeQName().canonicalString());
            }

            // Errors from the check or from GenericAdd are reported as BAD_ARG_TYPE, naming the
            // item's type and the running total's type. For the inputs 1 and 2.5 the loop runs
            // once and returns the materialized result of adding 1 and 2.5.
            try {
                checked = TYPE_CHECKER.typeCheck(tokType, false);

                if(checked.equals(XQueryType.NONE)) {
                    reportUserError(XQueryDynamicException.BAD_ARG_TYPE,
                                    tokType, tok.getTypeQName().canonicalString(),
                                            "fn:sum");
                }

                // The total is materialized after each step, so every addition gets a materialized
                // left operand.
                tok = add.operate(tok, next).materialize();
            } catch (XQueryException e) {
                reportUserError(XQueryDynamicException.BAD_ARG_TYPE, tokType,
                                tok.getTypeQName().canonicalString(), "fn:sum");
            }
        }

        return tok;
    }
}
