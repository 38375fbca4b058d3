package oracle.xml.xquery.tokens.xquf;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;

/**
 * A pending update primitive of the update facility on one target node; its kind tells which
 * (delete, the inserts, replace node, replace value, replace element content, rename).
 */
public interface TargetUpdatePrimitiveToken extends Token {
    /** The node the update applies to. */
    public Identifier getTarget();
}
