package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that enforces an expression to deliver exactly one item.
 * If the source of a token iterator fails to be exactly one item, then
 * this iterator signals.
 * For a nested item the tokens are forwarded first and the check for
 * further items is made once the item has been passed on completely.
 */
public final class ExactlyOne extends FirstOrderIterator {
    private TokenIterator m_tokIter = null;
    private short m_state = STATES.INITIAL;

    public ExactlyOne(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
    }

    protected final void init()
        throws XQueryException
    {
        super.init();

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }

        // This is reassigned to an ItemIterator wrapper on the nested path. The NESTED state
        // therefore reads through the wrapper, while the check for further items uses
        // m_subIters[0] directly.
        m_tokIter = m_subIters[0];
        m_state = STATES.INITIAL;
    }

    /**
     * 1st call to next: we peek the first input token
     *      if the token is solitary, return it; state=FINISHED
     *      else, wrap the input into an item iterator and return its first token; state=NESTED
     * further calls: forward the tokens of the nested item and, once it is done,
     *      check that the input has no further item; state=FINISHED
     */
    protected Token fetchNext()
        throws XQueryException
    {
        final Token result;

        switch (m_state)
        {
            case STATES.INITIAL:
                final Token peekTok = m_tokIter.peekNext();
                // An empty input reports the error with the count "0".
                if (peekTok == null) {
                    reportUserError(
                            XQueryDynamicException.FN_EXACTLY_ONE_BAD_ARG, "0");
                }
                if (Token.Kind.isNested(peekTok))  {
                    // follow the STATES.NESTED path
                    m_state = STATES.NESTED;
                    // Nested tokens are forwarded one at a time as the wrapper yields them. The
                    // check for a second item can only run once this item has been fully consumed.
                    m_tokIter = new ItemIterator(m_tokIter);
                    m_tokIter.open();
                    result = m_tokIter.next(); // note that we don't get to here again until we have checked completely in STATES.NESTED
                } else {
                    // A solitary token is returned materialized because it is the whole result;
                    // after it, any remaining item is an error with the count "2+".
                    result = m_tokIter.next().materialize();
                    m_state = STATES.FINISHED;
                    if (m_tokIter.hasNext()) {
                        reportUserError(
                                XQueryDynamicException.FN_EXACTLY_ONE_BAD_ARG, "2+");
                    }
                }
                break;
            case STATES.NESTED:
                result = m_tokIter.next();
                if (result == null) {
                    m_state = STATES.FINISHED;
                    // Closing the wrapper before peeking the source leaves the source positioned
                    // just after the first item.
                    m_tokIter.close();
                    if (m_subIters[0].hasNext()) {
                        reportUserError(XQueryDynamicException.FN_EXACTLY_ONE_BAD_ARG, "2+");
                    }
                }
                break;
            case STATES.FINISHED:
                result = null;
                break;
            default:
                throw new IllegalStateException();
        }

        return result;
    }

    public static final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface {
        public XQueryType returnType(FirstOrderExpression expr, boolean onAttribute) {
            XQueryType argType =
                ((Expression) expr.getArguments().get(0)).returnType(onAttribute);
            // Quantifier codes are mapped as they stand: 1 is kept, 2 drops to the prime type, and
            // 3 and 4 become the prime type with quantifier 1.
            switch(argType.quantifier()) {
                case XQueryType.QUANT_ONE :
                    return argType;
                case XQueryType.QUANT_QUES :
                    return argType.primeType();
                case XQueryType.QUANT_PLUS :
                case XQueryType.QUANT_STAR :
                    return XQueryType.of
                        (argType.primeType(), XQueryType.QUANT_ONE);
                default :
                    return XQueryType.NONE;
            }
        }
    }

    private static final class STATES {
        public static final short INITIAL  = 1; // not yet got started
        public static final short NESTED   = 2; // forwarding the tokens of a nested item
        public static final short FINISHED = 3; // TokenIterator has nothing more to say
    }
}
