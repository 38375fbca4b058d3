package oracle.xml.xquery.tokens.xquf;

import oracle.xml.xquery.runtime.util.TokenBuffer;

/**
 * An update primitive that carries a list of nodes: the inserts and replace node.
 */
public interface NodeListUpdatePrimitiveToken extends TargetUpdatePrimitiveToken {
    /** The nodes to insert, or to put in the target's place. */
    public TokenBuffer getNodes();
}
