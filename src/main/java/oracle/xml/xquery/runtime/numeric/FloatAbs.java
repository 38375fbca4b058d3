/*
 * Computes the absolute value of an xs:float. exec unwraps the FloatToken and calls the static
 * abs(Context, float), which wraps the result in a float token from the context's token factory.
 * Abs uses it for its float case.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class FloatAbs extends NumericFunction {
    public FloatAbs(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return abs(m_context, ((FloatToken) args).getFloatValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.FLOAT;
    }

    /**
     * Implementation of Abs
     */
    public static final FloatToken abs(Context ctx, float arg) {
        return ctx.getTokenFactory().createFloat(abs(arg));
    }

    public static final float abs(float arg) {
        // The float overload of Math.abs is used, so the value is never widened to double; -0.0f
        // becomes 0.0f.
        return Math.abs(arg);
    }
}
