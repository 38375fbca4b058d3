package oracle.xml.xquery.runtime.sequences;

import java.math.BigDecimal;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.compare.TokenComparator;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:min and fn:max over a sequence of atomic values (argument 0), strings compared with the
 * collation of argument 1 or the default one. Untyped values count as doubles; a NaN makes the
 * result NaN; when numbers of different types take part, the result has the widest of their
 * types (integer, decimal, float, double); values of types that do not compare are FORG0006. The
 * empty sequence gives the empty sequence.
 */
public abstract class MinMax extends FunctionIterator {

    private static final int INTEGER = 0;
    private static final int DECIMAL = 1;
    private static final int FLOAT = 2;
    private static final int DOUBLE = 3;

    protected TokenComparator m_comparator;

    protected MinMax(Context context, Context staticContext, TokenIterator[] subIters)
            throws XQueryException {
        super(context, staticContext, subIters);
    }

    /**
     * True when t1 is to replace t2 as the result.
     */
    protected abstract boolean doComparison(Token t1, Token t2) throws XQueryException;

    protected Token execute() throws XQueryException {
        String collation = null;
        if (m_subIters.length > 1) {
            Token c = m_subIters[1].next();
            if (c != null) {
                collation = ((StringToken) c).getStringValue();
            }
        }
        m_comparator = new TokenComparator(m_context, m_staticContext, m_tokenFactory, collation);
        Token result = null;
        // -1 means no number seen yet. The ranks run INTEGER < DECIMAL < FLOAT < DOUBLE.
        int widest = -1;
        Token t;
        while ((t = m_subIters[0].next()) != null) {
            // Materialized because the result is kept after the input moves on.
            t = t.materialize();
            if (t instanceof UntypedAtomicToken) {
                t = toDouble(((UntypedAtomicToken) t).getStringValue());
            } else if (t instanceof URIToken) {
                // URIs become strings, so they compare with strings under the collation.
                t = m_tokenFactory.createString(((URIToken) t).getURIValue());
            }
            int numeric = numericType(t);
            if (numeric > widest) {
                widest = numeric;
            }
            // A value whose kind differs from the result's is FORG0006, e.g. a string after a
            // number.
            if (result != null && comparableKind(t) != comparableKind(result)) {
                reportUserError(XQueryDynamicException.BAD_ARG_TYPE, t.getTypeQName().canonicalString(),
                        this instanceof Max ? "fn:max" : "fn:min");
            }
            // A NaN always takes over, and a NaN result is replaced only by a later NaN. So (1,
            // NaN, 3) gives NaN.
            if (result == null || isNaN(t) || !isNaN(result) && doComparison(t, result)) {
                result = t;
            }
        }
        // The winner is widened to the widest numeric type seen. fn:min((1, 2.5e0)) picks integer
        // 1 and returns the double 1.0.
        return result == null ? null : promote(result, widest);
    }

    private Token toDouble(String value) throws XQueryException {
        try {
            // Surrounding whitespace is allowed. "INF" and "-INF" are handled here because
            // Double.parseDouble does not accept those spellings.
            String s = value.trim();
            if ("INF".equals(s)) {
                return m_tokenFactory.createDouble(Double.POSITIVE_INFINITY);
            }
            if ("-INF".equals(s)) {
                return m_tokenFactory.createDouble(Double.NEGATIVE_INFINITY);
            }
            return m_tokenFactory.createDouble(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            reportUserError(XQueryDynamicException.BAD_LEX_VAL, value);
            return null;
        }
    }

    private static int numericType(Token t) {
        if (t instanceof IntegerToken) {
            return INTEGER;
        }
        if (t instanceof DecimalToken) {
            return DECIMAL;
        }
        if (t instanceof FloatToken) {
            return FLOAT;
        }
        if (t instanceof DoubleToken) {
            return DOUBLE;
        }
        return -1;
    }

    /** Values compare only when this is the same for both: numbers together (URIs are strings by now). */
    private static short comparableKind(Token t) {
        // All numeric types share one kind, so an integer and a double can be compared.
        return numericType(t) >= 0 ? Token.Kind.DOUBLE : t.getKind();
    }

    private static boolean isNaN(Token t) {
        return (t instanceof DoubleToken && Double.isNaN(((DoubleToken) t).getDoubleValue()))
                || (t instanceof FloatToken && Float.isNaN(((FloatToken) t).getFloatValue()));
    }

    /**
     * t as a number of type widest, when that is wider than its own.
     */
    private Token promote(Token t, int widest) {
        int own = numericType(t);
        // Non-numbers, and numbers already of the widest type, are returned unchanged.
        if (own < 0 || own >= widest) {
            return t;
        }
        // A float is only ever widened to double, since widest must be greater than FLOAT here.
        if (own == FLOAT) {
            return m_tokenFactory.createDouble(((FloatToken) t).getFloatValue());
        }
        // Integers and decimals go through BigDecimal; integer 3 with widest DECIMAL gives decimal
        // 3.
        BigDecimal value = t instanceof IntegerToken
                ? new BigDecimal(((IntegerToken) t).getIntegerValue())
                : ((DecimalToken) t).getDecimalValue();
        switch (widest) {
        case DECIMAL:
            return m_tokenFactory.createDecimal(value);
        case FLOAT:
            return m_tokenFactory.createFloat(value.floatValue());
        default:
            return m_tokenFactory.createDouble(value.doubleValue());
        }
    }
}
