/*
 * Rounds an xs:decimal down to an integer-valued decimal. exec unwraps the DecimalToken and calls
 * the static floor(Context, BigDecimal), which wraps the BigDecimal result in a token from the
 * context's token factory. The static pair can also be called without an iterator.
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

public final class DecimalFloor extends NumericFunction {
    public DecimalFloor(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return floor(m_context, ((DecimalToken) args).getDecimalValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DECIMAL;
    }

    /**
     * Implementation of floor
     */
    public static final DecimalToken floor(Context ctx, BigDecimal arg) {
        return ctx.getTokenFactory().createDecimal(floor(arg));
    }

    public static final BigDecimal floor(BigDecimal arg) {
        // ROUND_FLOOR rounds toward negative infinity: 1.8 gives 1, -1.2 gives -2, and an already
        // whole 3.00 becomes 3 with scale 0.
        return arg.setScale(0, BigDecimal.ROUND_FLOOR);
    }
}
