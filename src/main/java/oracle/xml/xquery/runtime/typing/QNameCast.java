/*
 * Casts to xs:QName. It sets the token kind and schema type used by the inherited namespace-aware
 * cast, so the validator resolves a lexical value's prefix against the namespace context given to
 * the constructor.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.schema.SimpleXMLValidator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;

public class QNameCast extends NamespaceAwareCast {

    public QNameCast(SimpleXMLValidator validator, TokenFactory tokenFactory, NamespaceContext namespaceContext) {
        super(validator, tokenFactory, namespaceContext);
        m_tokenKind= Token.Kind.QNAME;
        m_type= XMLSchemaType.QNAME;
    }

}
