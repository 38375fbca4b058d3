package oracle.xml.xquery.tokens.xquf;

/**
 * The update primitive "replace value of node" on an element: its children are replaced by one
 * text node with the value (none when the value is empty).
 */
public interface ReplaceElementContentToken extends TargetUpdatePrimitiveToken {
    /**
     * The text of the new single child; an empty value leaves no child.
     */
    public String getValue();
}
