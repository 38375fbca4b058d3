package oracle.xml.xquery.runtime.numeric;

import java.math.BigDecimal;
import java.math.RoundingMode;

import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation for double round.
 *
 * <br>
 * Xpath 2.0 specifies the following for double round:<br>
 * <ul>
 *   <li>If the argument is the value NaN, positive zero, or negative zero, or an endpoint value, then the result is the same as the argument.
 *   <li>If the argument is less than zero, and greater than or equal to -0.5, then the result is negative zero.
 *   If the argument is positive zero, then the result is positive zero.
 *   <li>In other cases, the result is the nearest integer; if two integers are
 *   equally near, the one closer to positive infinity is taken.
 * </ul>
 * 
 */
public final class DoubleRound extends NumericFunction {
    public DoubleRound(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected Token exec(Token args) {
        return round(m_context, ((DoubleToken) args).getDoubleValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DOUBLE;
    }

    public static final DoubleToken round(Context ctx, double arg) {
        return ctx.getTokenFactory().createDouble(round(arg));
    }

    public static final double round(double arg) {
        // BigDecimal cannot hold NaN or infinity, so these return before the conversion.
        if (Double.isInfinite(arg) || Double.isNaN(arg)) {
            return arg;
        }
        boolean isNegative = isNegative(arg);
        // HALF_DOWN on negatives rounds ties toward positive infinity: -2.5 gives -2, while 2.5
        // gives 3 with HALF_UP.
        double roundedValue = BigDecimal.valueOf(arg).setScale(0,
                isNegative ? RoundingMode.HALF_DOWN : RoundingMode.HALF_UP)
                .doubleValue();
        // BigDecimal has no negative zero, so -0.3 or -0.0 would come back as 0.0; the sign is
        // restored here.
        if (roundedValue == 0d) {
            if (isNegative) {
                return -0d;
            }
        }
        return roundedValue;
    }

    private static boolean isNegative(double d) {
        // A plain d < 0 misses -0.0, so its bit pattern is compared too.
        return d < 0d || (Double.doubleToLongBits(d) == MINUS_ZERO_BITS);
    }

    private static final long MINUS_ZERO_BITS = Double.doubleToLongBits(-0d);
}
