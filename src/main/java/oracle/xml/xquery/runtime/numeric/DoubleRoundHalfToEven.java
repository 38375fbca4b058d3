package oracle.xml.xquery.runtime.numeric;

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
        // Scales so the rounding digit sits at the units place: v=2.345, p=2 gives t=234.5 (in
        // double arithmetic it may be slightly off).
        double f = Math.pow(10, p);
        double t = v * f;
        double tt = DoubleFloor.floor(t);
        double fr = t - tt;
        double dr = tt;

        // fr is in [0, 1) because tt is the floor of t, so only an exact .5 reaches the tie
        // branch.
        if (fr > 0.5) {
            dr = tt+1;
        } else if (fr < 0.5) {
            dr = tt;
        } else {
            // Exactly halfway: pick the even neighbour.
            if (Math.IEEEremainder(tt, 2) == 0) {
                dr = tt;
            } else {
                dr = tt+1;
            }
        }
        // Scale back by 10^p.
        return dr / f;
    }
}
