/*
 * Computes abs for a value already promoted to double, float, decimal or integer. Each exec
 * overload unwraps its token's value and hands it to the static abs of the matching class
 * (DoubleAbs, FloatAbs, DecimalAbs, IntegerAbs). It passes m_context, whose token factory builds
 * the result token.
 */
package oracle.xml.xquery.runtime.numeric;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation for function "abs".
 * Works on promoted input types.
 * num:abs(double) -> double
 * num:abs(float) -> float
 * num:abs(decimal) -> decimal
 * num:abs(integer) -> integer
 */
public class Abs extends GenericNumericFunction {
    public Abs(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        // The one-argument check runs only when XQRL.DEBUG_RUNTIME is set; otherwise arity is not
        // checked here.
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(DoubleToken arg) {
        return DoubleAbs.abs(m_context, arg.getDoubleValue());
    }

    protected Token exec(FloatToken arg) {
        return FloatAbs.abs(m_context, arg.getFloatValue());
    }

    protected Token exec(DecimalToken arg) {
        return DecimalAbs.abs(m_context, arg.getDecimalValue());
    }

    protected Token exec(IntegerToken arg) throws XQueryException {
        return IntegerAbs.abs(m_context, arg.getIntegerValue());
    }
}
