/*
 * Converts a simple token to an xs:integer token. cast dispatches on the token kind: numeric kinds
 * go through the static fromDecimal, fromFloat and fromDouble helpers, booleans map to 1 or 0, and
 * any other kind is serialized and reparsed by fromString. Each numeric helper keeps values that
 * fit in a long as a long and passes larger magnitudes to the factory as a BigInteger. Fractions
 * are truncated toward zero in both paths. The helpers are public static, so other casts can reuse
 * them without an instance.
 */
package oracle.xml.xquery.runtime.typing;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.common.BEA_DoubleToken;
import oracle.xml.xquery.tokens.common.BEA_FloatToken;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;

public class IntegerCast extends AbstractCast {
    /**
     * Exact long bounds as BigDecimal, so fromDecimal can range-check without rounding; the float
     * and double helpers compare against the primitive bounds instead.
     */
    private static final BigDecimal MAX_LONG= BigDecimal.valueOf(Long.MAX_VALUE);
    private static final BigDecimal MIN_LONG= BigDecimal.valueOf(Long.MIN_VALUE);

    public IntegerCast(SimpleXMLValidator validator, TokenFactory tokenFactory) {
        super(validator, tokenFactory);
    }

    /**
     * The debug-only check rejects non-simple tokens; in normal runs every token is assumed to be
     * atomic.
     */
    public Token cast(Token token) throws XQueryException {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
            throw new IllegalArgumentException();

        switch (token.getKind()) {
        case Token.Kind.DECIMAL:
            return fromDecimal(((DecimalToken) token).getDecimalValue(), m_tokenFactory);
        case Token.Kind.FLOAT:
            return fromFloat(((FloatToken) token).getFloatValue(), m_tokenFactory);
        case Token.Kind.DOUBLE:
            return fromDouble(((DoubleToken) token).getDoubleValue(), m_tokenFactory);
        case Token.Kind.BOOLEAN:
            // true becomes 1 and false becomes 0.
            if (((BooleanToken) token).getBooleanValue())
                return m_tokenFactory.createInteger(1L);
            return m_tokenFactory.createInteger(0L);
        case Token.Kind.INTEGER:
            // A token already typed exactly xs:integer is returned as is. An integer token of
            // another type, such as a subtype, is rebuilt from its value, so the result carries
            // the plain xs:integer type.
            if (BEA_QNameToken.qualifiedNameEquals(XQueryType.INTEGER.name(), token.getTypeQName()))
                return token;
            return m_tokenFactory.createInteger(((IntegerToken) token).getIntegerValue());
        default:
            // Any other kind, such as a string, is cast through its lexical form, so "42" yields
            // 42.
            return fromString(((AtomicToken) token).serialize(), m_tokenFactory);
        }

    }
    public static Token fromFloat(float value, TokenFactory tokenFactory) throws XQueryException {
        // NaN and infinities have no integer value and fail with the serialized float in the
        // message.
        if (Float.isNaN(value) || Float.isInfinite(value))
            throw XQueryDynamicException.BAD_LEX_VAL.create(BEA_FloatToken.serialize(value));

        // The float is compared after widening the long bounds to float, where Long.MAX_VALUE
        // becomes 2^63, so 2^63 itself takes the exact BigInteger path and is not clamped.
        if (value >= Long.MAX_VALUE || value < Long.MIN_VALUE)
            return tokenFactory.createInteger(new BigDecimal(value).toBigInteger());
        
         // The Java narrowing truncates toward zero: 3.7 gives 3 and -3.7 gives -3.
         return tokenFactory.createInteger((long) value);
    }

    public static Token fromDouble(double value, TokenFactory tokenFactory) throws XQueryException {
        if (Double.isNaN(value) || Double.isInfinite(value))
            throw XQueryDynamicException.BAD_LEX_VAL.create(BEA_DoubleToken.serialize(value));

        // Same range test as fromFloat: 2^63 exactly takes the BigInteger path.
        if (value >= Long.MAX_VALUE || value < Long.MIN_VALUE)
            return tokenFactory.createInteger(new BigDecimal(value).toBigInteger());
        
         // Truncates toward zero, like the float path.
         return tokenFactory.createInteger((long) value);
    }

    public static Token fromDecimal(BigDecimal value, TokenFactory tokenFactory) {
        // The comparison is exact, so Long.MAX_VALUE itself stays on the long path. Only values
        // strictly outside the range become a BigInteger; toBigInteger also drops the fraction.
        if (value.compareTo(MAX_LONG) > 0 || value.compareTo(MIN_LONG) < 0)
            return tokenFactory.createInteger(value.toBigInteger());
        
         // longValue drops the fraction, so 2.9 gives 2 and -2.9 gives -2.
         return tokenFactory.createInteger(value.longValue());
    }

    public static Token fromString(String value, TokenFactory tokenFactory) throws XQueryException {
        // The string is validated as an integer lexical form first; the mapping step then builds
        // the token using the xs:integer type profile.
        return XMLValidatorUtil.mapInteger(XMLBeansUtil.validateInteger(value), XQueryType.INTEGER.profile(), tokenFactory);
    }

}
