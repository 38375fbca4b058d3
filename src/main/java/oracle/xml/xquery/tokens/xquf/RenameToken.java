package oracle.xml.xquery.tokens.xquf;

import oracle.xml.xquery.tokens.QNameToken;

/**
 * The update primitive "rename": gives the target node a new name.
 */
public interface RenameToken extends TargetUpdatePrimitiveToken {
    /**
     * The name the target node takes when the rename applies.
     */
    public QNameToken getNewName();
}
