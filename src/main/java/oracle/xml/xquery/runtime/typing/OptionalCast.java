/*
 * Wraps another cast for a target that allows an empty value. A null token, meaning the empty
 * sequence, passes through unchanged; any other token goes to the wrapped cast.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

public final class OptionalCast implements Cast {
    private final Cast m_cast;

    public OptionalCast(Cast cast) {
        m_cast= cast;
    }

    public Token cast(Token token) throws XQueryException {
        if (token == null)
            return token;

        return m_cast.cast(token);
    }

}
