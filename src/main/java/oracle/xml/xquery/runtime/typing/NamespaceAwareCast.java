package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

/**
 * Provides support for casting to QName and NOTATION (through extension). For casting to QName and NOTATION
 * the static namespace context is needed to resolve the prefix of the QName. This class requires
 * NamespaceContext to be passed on cast creation.
 */
public abstract class NamespaceAwareCast extends ShortcutCast {
    private final NamespaceContext m_namespaceContext;

    public NamespaceAwareCast(SimpleXMLValidator validator, TokenFactory tokenFactory, NamespaceContext namespaceContext) {
        super(validator, tokenFactory);
        m_namespaceContext= namespaceContext;
    }

    /*
     * Overridden from super class. Pass namespace to lexical validation of QName and NOTATION constructors.
     */
    protected Token validate(Token token) throws XQueryException {
        String lexicalValue= ((AtomicToken) token).serialize();
        try {
            return m_validator.validate(lexicalValue, m_type, m_tokenFactory, m_namespaceContext);
        } catch (XQueryException xe) {
            // The unresolved-prefix case is recognised only by this exact text in the validator's
            // message. If that wording changes, the error is rethrown as-is instead of becoming
            // PFX_NOT_FOUND.
            if (xe.getMainMessage().indexOf(
                    "{http://www.w3.org/2001/XMLSchema}QName: error: Invalid QName value: Can't resolve prefix") == -1)
                throw xe;
            // The validator's exception is kept as the cause, and the lexical value is named in
            // the message.
            throw XQueryDynamicException.PFX_NOT_FOUND.create(xe, new Object[]  {lexicalValue});
        }
    }

    public NamespaceContext getNamespaceContext() {
        return m_namespaceContext;
    }
}
