/*
 * Rounds an xs:decimal up to an integer-valued decimal. exec unwraps the DecimalToken and calls
 * the static ceiling(Context, BigDecimal), which wraps the BigDecimal result in a token from the
 * context's token factory. Ceiling calls the same static method for its decimal case.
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

public final class DecimalCeiling extends NumericFunction {
    public DecimalCeiling(Context ctx, Context sctx, TokenIterator[] args) {
        super(ctx, sctx, args);
    }

    protected void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
    }

    protected Token exec(Token args) {
        return ceiling(m_context, ((DecimalToken) args).getDecimalValue());
    }

    protected XQueryType getRequiredType() {
        return XQueryType.DECIMAL;
    }

    /**
     * Implementation of ceiling
     */
    public static final DecimalToken ceiling(Context ctx, BigDecimal arg) {
        return ctx.getTokenFactory().createDecimal(ceiling(arg));
    }

    public static final BigDecimal ceiling(BigDecimal arg) {
        // Scale 0 with ROUND_CEILING rounds toward positive infinity and leaves no fraction
        // digits: 1.2 gives 2 and -1.2 gives -1.
        return arg.setScale(0, BigDecimal.ROUND_CEILING);
    }
}
