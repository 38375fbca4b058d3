/*
 * Computes the absolute value of an xs:double. exec unwraps the DoubleToken and calls the static
 * abs(Context, double), which wraps Math.abs of the value in a token from the context's token
 * factory. Abs uses the same static for its double case.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class DoubleAbs extends NumericFunction {
    public DoubleAbs(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return abs(m_context, ((DoubleToken) args).getDoubleValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DOUBLE;
    }

    /**
     * Implementation of Abs
     */
    public static final DoubleToken abs(Context ctx, double arg) {
        return ctx.getTokenFactory().createDouble(abs(arg));
    }

    public static final double abs(double arg) {
        // Math.abs turns -0.0 into 0.0 and leaves NaN as NaN.
        return Math.abs(arg);
    }
}
