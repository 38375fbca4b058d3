/*
 * Wraps another cast for a target that does not allow an empty value. A null token, which
 * represents the empty sequence, raises a type error; any other token goes to the wrapped cast.
 */
package oracle.xml.xquery.runtime.typing;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;

public final class NonOptionalCast implements Cast {
    private final Cast m_cast;

    public NonOptionalCast(Cast cast) {
        m_cast= cast;
    }

    public Token cast(Token token) throws XQueryException {
        if (token == null)
            throw XQueryDynamicException.BAD_ARG_TYPE.create("()");

        return m_cast.cast(token);

    }

}
