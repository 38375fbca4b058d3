/*
 * Rounds an xs:double down to a whole value. exec unwraps the DoubleToken and calls the static
 * floor(Context, double), which wraps Math.floor in a token from the context's token factory.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class DoubleFloor extends NumericFunction {
    public DoubleFloor(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return floor(m_context, ((DoubleToken) args).getDoubleValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DOUBLE;
    }

    /**
     * Implementation of floor
     */
    public static final DoubleToken floor(Context ctx, double arg) {
        return ctx.getTokenFactory().createDouble(floor(arg));
    }

    public static final double floor(double arg) {
        // Math.floor rounds toward negative infinity, so -0.5 gives -1.0 and 2.7 gives 2.0; NaN,
        // infinities and zeros come back unchanged.
        return Math.floor(arg);
    }
}
