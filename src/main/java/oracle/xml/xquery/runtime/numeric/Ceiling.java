/*
 * Computes ceiling for a value promoted to double, float or decimal. Each exec overload unwraps
 * its token's value and delegates to the static ceiling of DoubleCeiling, FloatCeiling or
 * DecimalCeiling with m_context, whose token factory builds the result. Unlike Abs, there is no
 * integer overload here.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation for function "ceiling".
 *
 * <br>
 * Works on promoted input types of float, decimal and double.<br>
 * <tt>ceiling(float) -> float</tt><br>
 * <tt>ceiling(decimal) -> decimal</tt><br>
 * <tt>ceiling(double) -> double</tt><br>
 * 
 */
public class Ceiling extends GenericNumericFunction {
    public Ceiling(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        // The check for exactly one argument runs only under XQRL.DEBUG_RUNTIME.
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(DoubleToken arg) {
        return DoubleCeiling.ceiling(m_context, arg.getDoubleValue());
    }

    protected Token exec(FloatToken arg) {
        return FloatCeiling.ceiling(m_context, arg.getFloatValue());
    }

    protected Token exec(DecimalToken arg) {
        return DecimalCeiling.ceiling(m_context, arg.getDecimalValue());
    }
}
