/*
 * Casts a token to a subtype of xs:integer in two steps. First it applies an ordinary IntegerCast,
 * then it serializes the result and validates that text against the target subtype. The second
 * step lets the validator enforce the subtype's facets, such as a narrower range.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;

/**
 * Cast to integer subtypes. Validate casted value against respective subtype.
 */
public class IntegerSubtypeCast extends AbstractCast {
    /**
     * Built in the constructor with the same validator and factory, and reused for every call.
     */
    private IntegerCast m_integerCast;
    private XQueryType m_type;

    public IntegerSubtypeCast(SimpleXMLValidator validator, TokenFactory tokenFactory, XQueryType type) {
        super(validator, tokenFactory);
        m_integerCast= new IntegerCast(validator, tokenFactory);
        m_type= type;
    }

    public Token cast(Token token) throws XQueryException {
        IntegerToken intTok= null;
        try {
            intTok= (IntegerToken) m_integerCast.cast(token);
        } catch (XQueryDynamicException e) {
            // A numeric overflow from the integer step is reported as an invalid cast to the named
            // subtype, quoting the original lexical value. Every other dynamic error propagates
            // unchanged.
            if (e.getQName().equals(XQueryDynamicException.NUM_OVER_OR_UNDERFLOW.getQName()))
                throw XQueryDynamicException.BAD_CAST_OR_CTOR_VAL.create(((AtomicToken) token).serialize(),
                        m_type.name().canonicalString());
            throw e;
        }
        // validate
        return m_validator.validate(intTok.serialize(), m_type.name(), m_tokenFactory);

    }
}
