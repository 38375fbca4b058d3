package oracle.xml.xquery.runtime.typing;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLValidatorUtil;
import oracle.xml.xquery.schema.xmlbeans.XMLBeansUtil;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.DecimalToken;
import oracle.xml.xquery.tokens.FloatToken;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;

/**
 * Casts any simple atomic token to xs:double. Numbers and booleans convert by value (true is 1,
 * false is 0); strings and untyped values are parsed from their lexical form, which accepts INF,
 * -INF and NaN; any other kind cannot be cast to xs:double (XPTY0004).
 */
public class DoubleCast extends AbstractCast {

    public DoubleCast(SimpleXMLValidator validator, TokenFactory tokenFactory) {
        super(validator, tokenFactory);
    }

    public Token cast(Token token) throws XQueryException {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
            throw new IllegalArgumentException();

        return doCast((AtomicToken)token, m_tokenFactory);
    }

    /**
     * A token typed exactly as xs:double is returned as is; one of a type derived from it is
     * rebuilt as xs:double.
     */
    public static AtomicToken doCast(AtomicToken token, TokenFactory tokenFactory)
        throws XQueryException {
        switch (token.getKind()) {
        case Token.Kind.DOUBLE:
            // The type name is compared, not the kind, so a derived type is not returned as is.
            if (BEA_QNameToken.qualifiedNameEquals(XQueryType.DOUBLE.name(), token.getTypeQName()))
                return token;
            return tokenFactory.createDouble(((DoubleToken)token).getDoubleValue());
        case Token.Kind.FLOAT:
            // Widening float to double is exact.
            return tokenFactory.createDouble(((FloatToken)token).getFloatValue());
        case Token.Kind.DECIMAL: {
            BigDecimal bd = ((DecimalToken)token).getDecimalValue();
            return tokenFactory.createDouble(bd.doubleValue());
        }
        case Token.Kind.INTEGER: {
            // An integer beyond the double range becomes an infinity.
            BigDecimal bd = new BigDecimal(((IntegerToken)token).getIntegerValue());
            return tokenFactory.createDouble(bd.doubleValue());
        }
        case Token.Kind.BOOLEAN:
            return tokenFactory.createDouble(((BooleanToken)token).getBooleanValue() ? 1 : 0);
        case Token.Kind.UNTYPEDATOMIC:
        case Token.Kind.STRING:
            // The serialized lexical form is parsed, so " INF " and "NaN" are handled by the
            // validator.
            return fromString(token.serialize(), tokenFactory);
        default:
            // Any other kind, such as dates or QNames, raises XPTY0004.
            throw XQueryTypeException.BAD_TYPE.create(token.getTypeQName().canonicalString());
        }
    }

    /** Parses the xs:double lexical form; an invalid one raises FORG0001. */
    public static AtomicToken fromString(String value, TokenFactory tokenFactory)
        throws XQueryException {
        return XMLValidatorUtil.mapDouble(XMLBeansUtil.validateDouble(value), XQueryType.DOUBLE.profile(),
                                        tokenFactory);
    }
}
