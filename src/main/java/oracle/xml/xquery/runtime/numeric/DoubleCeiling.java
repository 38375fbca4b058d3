/*
 * Rounds an xs:double up to the next whole value. exec unwraps the DoubleToken and calls the
 * static ceiling(Context, double), which wraps Math.ceil in a token from the context's token
 * factory. Ceiling calls it for its double case.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class DoubleCeiling extends NumericFunction {
    public DoubleCeiling(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return ceiling(m_context, ((DoubleToken) args).getDoubleValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DOUBLE;
    }

    /**
     * Implementation of ceiling
     */
    public static final DoubleToken ceiling(Context ctx, double arg) {
        return ctx.getTokenFactory().createDouble(ceiling(arg));
    }

    public static final double ceiling(double arg) {
        // Math.ceil keeps NaN, infinities and zeros as they are, and gives -0.0 for inputs between
        // -1 and 0, such as -0.5.
        return Math.ceil(arg);
    }
}
