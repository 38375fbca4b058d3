/*
 * Computes the absolute value of an xs:decimal. exec casts the argument token to DecimalToken and
 * calls the static abs(Context, BigDecimal), which wraps BigDecimal.abs in a token from the
 * context's token factory. Abs calls the same static method directly.
 */
package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation for decimal abs.
 *
 * <br>
 * 
 */
public final class DecimalAbs extends NumericFunction {
    public DecimalAbs(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        // The cast throws ClassCastException for any token that is not a DecimalToken, so the
        // argument has to match getRequiredType.
        return abs(m_context, ((DecimalToken) args).getDecimalValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DECIMAL;
    }

    /**
     * Implementation of Abs
     */
    public static final DecimalToken abs(Context ctx, BigDecimal arg) {
        return ctx.getTokenFactory().createDecimal(abs(arg));
    }

    public static final BigDecimal abs(BigDecimal arg) {
        // BigDecimal.abs keeps the scale, so -1.50 gives 1.50, not 1.5.
        return arg.abs();
    }
}
