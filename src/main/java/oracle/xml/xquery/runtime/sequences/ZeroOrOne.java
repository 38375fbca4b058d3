/*
 * Passes through an argument that may hold at most one item, and reports FN_ZERO_OR_ONE_BAD_ARG
 * when a second item follows. The first fetchNext call peeks at the input. A nested token starts a
 * multi-token item, which is streamed through an ItemIterator wrapping the input; any other token
 * is returned as a single materialized item. The extra-item check runs only after the one item has
 * been consumed. TypeCheck narrows the static quantifier to match.
 */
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

public final class ZeroOrOne extends FirstOrderIterator {
    /**
     * Starts as the argument iterator and is replaced by an ItemIterator wrapper for a nested
     * item; init puts the argument iterator back.
     */
    private TokenIterator m_tokIter = null;

    //State management
    private static final class STATES {
        public static final short INITIAL  = 1;
        public static final short NESTED   = 2;
        public static final short FINISHED = 3;
    }

    private short m_state = STATES.INITIAL;

    public ZeroOrOne(Context context, Context sctx, TokenIterator[] iters) {
        super(context, sctx, iters);
    }

    protected final void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
        this.m_tokIter = m_subIters[0];
        m_state = STATES.INITIAL;
    }

    protected Token fetchNext() throws XQueryException {
        Token tok = null;

        switch (m_state) {
            case STATES.INITIAL: {
                // A peek rather than a read, so a nested item is still whole when the wrapper
                // takes it over.
                Token tokPk = m_tokIter.peekNext();

                if ((tokPk != null) && Token.Kind.isNested(tokPk)) {
                    m_state = STATES.NESTED;
                    m_tokIter = new ItemIterator(m_tokIter);
                    m_tokIter.open();

                    return m_tokIter.next();
                }

                // An empty input returns null here and ends the iterator without an error.
                tok = m_tokIter.next();
                if (tok != null) {
                    tok = tok.materialize();
                }

                m_state = STATES.FINISHED;
                if (m_tokIter.hasNext()) {
                    reportUserError(XQueryDynamicException.FN_ZERO_OR_ONE_BAD_ARG);
                }
                return tok;
            }

            case STATES.NESTED:
                tok = m_tokIter.next();

                // The wrapped item is finished; the error check looks at the underlying argument,
                // not at the wrapper.
                if (tok == null) {
                    m_state = STATES.FINISHED;
                    m_tokIter.close();
                    if (m_subIters[0].hasNext()) {
                        reportUserError(XQueryDynamicException.FN_ZERO_OR_ONE_BAD_ARG);
                    }
                }

                return tok;

            case STATES.FINISHED:
                // tok is still null here, so a finished iterator returns null.
                return tok;

            default:
                throw new IllegalStateException();
        }
    }

    public static final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface {
        public XQueryType returnType(
            FirstOrderExpression expr,
            boolean autoMatThem) {
            XQueryType arg = 
                ((Expression)expr.getArguments().get(0)).returnType(autoMatThem);

            // One-or-more becomes exactly one and zero-or-more becomes zero-or-one; any other
            // quantifier is returned unchanged.
            switch (arg.quantifier()) {
                case XQueryType.QUANT_PLUS:
                    return arg.primeType();
                case XQueryType.QUANT_STAR:
                    return XQueryType.of(arg.primeType(), XQueryType.QUANT_QUES);
                default:
                    return arg;
            }
        }
    }
}
