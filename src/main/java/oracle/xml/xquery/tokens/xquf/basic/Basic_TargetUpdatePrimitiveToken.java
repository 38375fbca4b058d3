package oracle.xml.xquery.tokens.xquf.basic;

import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.common.BEA_Token;
import oracle.xml.xquery.tokens.xquf.TargetUpdatePrimitiveToken;

/**
 * An update primitive of a given kind on a target node.
 */
public class Basic_TargetUpdatePrimitiveToken extends BEA_Token implements TargetUpdatePrimitiveToken {

    /**
     * The kind is not checked, so any kind is accepted here; subclasses fix their own kind.
     */
    public Basic_TargetUpdatePrimitiveToken(short kind, Identifier target) {
        m_kind = kind;
        m_target = target;
    }

    public final short getKind() {
        return m_kind;
    }

    public final Identifier getTarget() {
        return m_target;
    }

    /** Each primitive is a pending update of its own, so equality is identity. */
    public boolean equals(Object other) {
        return other == this;
    }

    /**
     * Matches identity equality, so two primitives with the same kind and target stay apart in
     * hashed sets.
     */
    public int hashCode() {
        return System.identityHashCode(this);
    }

    public String toString() {
        return "[" + Token.Kind.toString(m_kind) + " " + m_target + "]";
    }

    private final short m_kind;
    private final Identifier m_target;
}
