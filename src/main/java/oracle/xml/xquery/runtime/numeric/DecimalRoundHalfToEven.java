/*
 * Rounds an xs:decimal half to even at precision p, the number of digits kept after the decimal
 * point; a negative p rounds left of the point. exec gets p from m_subIters through
 * RoundHalfToEven.getPrecision, and the one-argument statics use 0. DoubleRoundHalfToEven also
 * calls the static round(BigDecimal, long).
 */
package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;
import java.math.RoundingMode;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class DecimalRoundHalfToEven extends NumericFunction {
    public DecimalRoundHalfToEven(Context ctx, Context sctx,
            TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            // One or two arguments are allowed, leaving room for the precision; the check runs
            // only under XQRL.DEBUG_RUNTIME.
            assertArity(1, 2);
        }
    }

    protected Token exec(Token args) throws XQueryException {
        return round(m_context, ((DecimalToken) args).getDecimalValue(),
                RoundHalfToEven.getPrecision(m_subIters));
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DECIMAL;
    }

    public static final DecimalToken round(Context ctx, BigDecimal arg)
            throws XQueryException {
        return ctx.getTokenFactory().createDecimal(round(arg));
    }

    public static final DecimalToken round(Context ctx, BigDecimal arg, long p)
            throws XQueryException {
        return ctx.getTokenFactory().createDecimal(round(arg, p));
    }

    public static final BigDecimal round(BigDecimal v) throws XQueryException {
        return round(v, 0);
    }

    /**
     * Implementation of round-half-to-even
     */
    public static final BigDecimal round(BigDecimal v, long p)
            throws XQueryException {
        // A precision at or past the last digit leaves v as it is, and one that rounds two or
        // more places left of the first digit gives 0; any other precision fits in an int.
        if (p >= v.scale())
            return v;
        // For example, 1234.5 has scale 1 and precision 5, so any p below -5 gives 0.
        if (p < v.scale() - v.precision() - 1)
            return BigDecimal.ZERO;
        int i = (int) p;

        RoundingMode m = null;

        // Shifting the point right by p puts the rounding position at the point, so scale 0 with
        // HALF_EVEN rounds there, and shifting back restores the magnitude. With p 0, 1234.5 gives
        // 1234 because 4 is even; with p -3, 1.2345 rounds to 1 and becomes 1000.
        return v.movePointRight(i).setScale(0, RoundingMode.HALF_EVEN)
                .movePointLeft(i);
    }
}
