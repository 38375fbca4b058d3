package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class DoubleRoundHalfToEven extends NumericFunction {
    public DoubleRoundHalfToEven(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 2);
        }
    }

    protected Token exec(Token args) throws XQueryException {
        return round(m_context, ((DoubleToken) args).getDoubleValue(),
                RoundHalfToEven.getPrecision(m_subIters));
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DOUBLE;
    }

    public static final DoubleToken round(Context ctx, double arg)
            throws XQueryException {
        return round(ctx, arg, 0);
    }

    public static final DoubleToken round(Context ctx, double arg, long p)
            throws XQueryException {
        return ctx.getTokenFactory().createDouble(round(arg, p));
    }

    public static final double round(double v) throws XQueryException {
        return round(v, 0);
    }

    /**
     * Implementation of round-half-to-even
     */
    public static final double round(double v, long p)
            throws XQueryException {
        // NaN, infinities and zeros stay as they are; any other value is rounded as an unbounded
        // decimal (its shortest decimal form, as the cast to xs:decimal gives it), and a zero
        // result keeps the sign of v.
        if (Double.isNaN(v) || Double.isInfinite(v) || v == 0)
            return v;
        double r = DecimalRoundHalfToEven.round(BigDecimal.valueOf(v), p).doubleValue();
        return r == 0 && v < 0 ? -0d : r;
    }
}
