/*
 * Rounds an xs:decimal to the nearest integer, with halves going toward positive infinity. exec
 * unwraps the DecimalToken and calls the static round(Context, BigDecimal), which wraps the result
 * in a token from the context's token factory.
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
 * Implementation for decimal round.
 * 
 */
public final class DecimalRound extends NumericFunction {
    /**
     * 0.5 is exact in binary, so the double constructor yields exactly 0.5 with no stray digits.
     */
    private static final BigDecimal m_add = new BigDecimal(0.5);

    public DecimalRound(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return round(m_context, ((DecimalToken) args).getDecimalValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DECIMAL;
    }

    /**
     * Implementation of round
     */
    public static final DecimalToken round(Context ctx, BigDecimal arg) {
        return ctx.getTokenFactory().createDecimal(round(arg));
    }

    public static final BigDecimal round(BigDecimal arg) {
        // Adding 0.5 and then flooring sends halves upward. For example, 2.5 becomes 3.0 then 3,
        // -2.5 becomes -2.0 then -2, and -2.6 becomes -2.1 then -3.
        return arg.add(m_add).setScale(0, BigDecimal.ROUND_FLOOR);
    }
}
