package oracle.xml.xquery.tokens.common;

import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.xdbc.Context;

/**
 * Looks the token's type name up in the context's type manager (which holds the built-in types
 * and those of imported schemas); an atomic token whose type name is not found there falls back
 * to the primitive type of its kind.
 */
public class DefaultTokenTypeMapper implements TokenTypeMapper {

    public DefaultTokenTypeMapper(Context context) {
        m_context = context;
    }

    /**
     * A type name found in the type manager wins. Otherwise an atomic token gets the primitive
     * type of its kind, and any other token gets null.
     */
    public XQueryType getXQueryType(Token token) {
        QualifiedName name = token.getTypeQName();
        if (name != null) {
            XQueryTypeManager manager = m_context.getTypeManager();
            // The context may not have set up its type manager yet; then the lookup falls back to
            // the token's kind.
            XQueryType type = (manager != null) ? manager.findType(name) : null;
            if (type != null)
                return type;
        }
        if (Token.Kind.isSimple(token)) {
            try {
                // Kinds without a base atomic type throw, and such kinds count as not known.
                return Token.Kind.getBaseAtomicType(token.getKind());
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    // the context the mapper is made for; its type manager is read at each lookup because the
    // context sets it up after creating the mapper
    private final Context m_context;
}
