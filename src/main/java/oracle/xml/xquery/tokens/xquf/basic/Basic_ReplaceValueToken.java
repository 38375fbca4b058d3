/*
 * Builds the replace-value primitive on the generic target primitive, which holds the kind and the
 * target; only the new value is added.
 */
package oracle.xml.xquery.tokens.xquf.basic;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.ReplaceValueToken;

public class Basic_ReplaceValueToken extends Basic_TargetUpdatePrimitiveToken implements ReplaceValueToken {

    public Basic_ReplaceValueToken(Identifier target, String value) {
        // The kind is fixed here, so callers pass none.
        super(Token.Kind.REPLACE_VALUE, target);
        m_value = value;
    }

    public final String getValue() {
        return m_value;
    }

    private final String m_value;
}
