package oracle.xml.xquery.tokens.xquf;

/**
 * The update primitive "replace value of node": the new string value of an attribute, text,
 * comment or processing-instruction node.
 */
public interface ReplaceValueToken extends TargetUpdatePrimitiveToken {
    /**
     * The new string value the target node takes.
     */
    public String getValue();
}
