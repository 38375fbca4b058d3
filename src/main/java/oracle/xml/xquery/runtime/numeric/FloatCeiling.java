/*
 * Rounds an xs:float up to a whole value. exec unwraps the FloatToken and calls the static
 * ceiling(Context, float), which wraps the result in a float token from the context's token
 * factory. Ceiling uses it for its float case.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of ceiling on floats.
 * <br>
 * 
 */
public final class FloatCeiling extends NumericFunction {
    public FloatCeiling(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return ceiling(m_context, ((FloatToken) args).getFloatValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.FLOAT;
    }

    // Implementation of ceiling
    public static final FloatToken ceiling(final Context ctx, final float arg) {
        return ctx.getTokenFactory().createFloat(ceiling(arg));
    }

    public static final float ceiling(final float arg) {
        // The float widens exactly to double for Math.ceil, and narrowing back is exact too, since
        // every float of magnitude 2^23 or more is already whole. For example, 1.2f gives 2.0f and
        // -0.5f gives -0.0f.
        return (float) Math.ceil(arg);
    }
}
