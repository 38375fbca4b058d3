package oracle.xml.xquery.runtime.typing;

import java.math.BigDecimal;

import oracle.xml.xquery.context.XQRL;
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
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;

/**
 * Casts any simple atomic token to xs:float. Numbers and booleans convert by value (true is 1,
 * false is 0); every other kind is parsed from its lexical form, which accepts INF, -INF and NaN.
 */
public class FloatCast extends AbstractCast {

    public FloatCast(SimpleXMLValidator validator, TokenFactory tokenFactory) {
        super(validator, tokenFactory);
    }

    public Token cast(Token token) throws XQueryException {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
            throw new IllegalArgumentException();

        return doCast((AtomicToken)token, m_tokenFactory);
    }

    /**
     * A token typed exactly as xs:float is returned as is; one of a type derived from it is
     * rebuilt as xs:float.
     */
    public static AtomicToken doCast(AtomicToken token, TokenFactory tokenFactory)
        throws XQueryException {
        switch (token.getKind()) {
        case Token.Kind.FLOAT:
            // The type name is compared, not the kind, so a derived type is not returned as is.
            if (BEA_QNameToken.qualifiedNameEquals(XQueryType.FLOAT.name(), token.getTypeQName()))
                return token;
            return tokenFactory.createFloat(((FloatToken)token).getFloatValue());
        case Token.Kind.DOUBLE:
            // The narrowing rounds. Doubles beyond the float range become infinities, and tiny
            // ones become zero.
            return tokenFactory.createFloat((float)((DoubleToken)token).getDoubleValue());
        case Token.Kind.DECIMAL: {
            BigDecimal bd = ((DecimalToken)token).getDecimalValue();
            return tokenFactory.createFloat(bd.floatValue());
        }
        case Token.Kind.INTEGER: {
            // An integer beyond the float range becomes an infinity.
            BigDecimal bd = new BigDecimal(((IntegerToken)token).getIntegerValue());
            return tokenFactory.createFloat(bd.floatValue());
        }
        case Token.Kind.BOOLEAN:
            return tokenFactory.createFloat(((BooleanToken)token).getBooleanValue() ? 1 : 0);
        default:
            // Every other kind goes through its serialized form. A form that is not a valid float
            // raises FORG0001.
            return fromString(token.serialize(), tokenFactory);
        }
    }

    /** Parses the xs:float lexical form; an invalid one raises FORG0001. */
    public static AtomicToken fromString(String value, TokenFactory tokenFactory)
        throws XQueryException {
        return XMLValidatorUtil.mapFloat(XMLBeansUtil.validateFloat(value), XQueryType.FLOAT.profile(),
                                        tokenFactory);
    }
}
