package oracle.xml.xquery.tokens.xquf.basic;

import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.xquf.NodeListUpdatePrimitiveToken;

/**
 * An insert or replace-node primitive with the nodes it carries; the buffer is kept as given.
 */
public class Basic_NodeListUpdatePrimitiveToken extends Basic_TargetUpdatePrimitiveToken
    implements NodeListUpdatePrimitiveToken {

    /**
     * The kind tells which insert it is or replace node. The buffer is not copied, so later
     * changes by the caller show through getNodes.
     */
    public Basic_NodeListUpdatePrimitiveToken(short kind, Identifier target, TokenBuffer nodes) {
        super(kind, target);
        m_nodes = nodes;
    }

    public final TokenBuffer getNodes() {
        return m_nodes;
    }

    private final TokenBuffer m_nodes;
}
