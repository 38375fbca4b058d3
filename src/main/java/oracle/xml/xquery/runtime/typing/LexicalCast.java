/*
 * Casts any simple token by serializing it and validating that text against a fixed target type.
 * The static context's namespace context is passed along, so prefixed lexical values can be
 * resolved.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

public class LexicalCast implements Cast {
    private final TokenFactory m_tokenFactory;
    private final QNameToken m_type;
    private final SimpleXMLValidator m_validator;
    private final Context m_staticContext;

    public LexicalCast(Context staticContext, SimpleXMLValidator validator, TokenFactory tokenFactory,
            XQueryType type) {
        m_staticContext= staticContext;
        m_validator= validator;
        m_tokenFactory= tokenFactory;
        // Only the type's QName is kept; that is all the validator needs.
        m_type= type.name();
    }

    public Token cast(Token token) throws XQueryException {
        if (XQRL.DEBUG_RUNTIME && !Token.Kind.isSimple(token))
            throw new IllegalArgumentException();

        // The namespace context is read from the static context on each call rather than captured
        // at construction.
        return m_validator.validate(((AtomicToken) token).serialize(), m_type, m_tokenFactory, m_staticContext
                .getNamespaceContext());
    }

}
