/*
 * Builds the rename primitive on the generic target primitive, which holds the kind and the
 * target; only the new name is added here.
 */
package oracle.xml.xquery.tokens.xquf.basic;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.xquf.RenameToken;

public class Basic_RenameToken extends Basic_TargetUpdatePrimitiveToken implements RenameToken {

    public Basic_RenameToken(Identifier target, QNameToken newName) {
        // The kind is fixed here, so callers pass none.
        super(Token.Kind.RENAME, target);
        m_newName = newName;
    }

    public final QNameToken getNewName() {
        return m_newName;
    }

    private final QNameToken m_newName;
}
