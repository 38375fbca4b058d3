/*
 * Builds the element-content replacement on the generic target primitive, which holds the kind and
 * the target; only the value is added.
 */
package oracle.xml.xquery.tokens.xquf.basic;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.ReplaceElementContentToken;

public class Basic_ReplaceElementContentToken extends Basic_TargetUpdatePrimitiveToken implements ReplaceElementContentToken {

    public Basic_ReplaceElementContentToken(Identifier target, String value) {
        super(Token.Kind.REPLACE_ELEMENT_CONTENT, target);
        // Kept as passed, with no check.
        m_value = value;
    }

    public final String getValue() {
        return m_value;
    }

    private final String m_value;
}
