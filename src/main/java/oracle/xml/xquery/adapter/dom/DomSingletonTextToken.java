/*
 * Presents one DOM Text or CDATA node as an untyped text item whose characters are read from the
 * node's data on each call.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;

import org.w3c.dom.Text;

/**
 * A text item backed by exactly one DOM Text (or CDATA) node.
 */
public class DomSingletonTextToken extends DomNodeIdentifier implements TextToken {

    final Text text;

    DomSingletonTextToken(Text text, DomDataSource dataSource) {
        super(dataSource);
        this.text = text;
    }

    /**
     * A single text node has no separate full-node form, so the item is its own full token.
     */
    protected NodeToken asFullNodeToken() {
        return this;
    }

    public Text getFirstNode() {
        return text;
    }

    public short getKind() {
        return Kind.TEXT;
    }

    /**
     * Both type methods report untypedAtomic, taken from the same type profile.
     */
    public QNameToken getTypeQName() {
        return getTypeProfile().getTypeQName();
    }

    public XQueryTypeProfile getTypeProfile() {
        return XQueryType.UNTYPEDATOMIC.profile();
    }

    public UntypedAtomicToken getContent() {
        return TF.createUntypedAtomic(text.getData());
    }

    public char charAt(int index) {
        return text.getData().charAt(index);
    }

    /**
     * getLength counts the same UTF-16 units as the String from getData, so it agrees with charAt
     * and subSequence.
     */
    public int length() {
        return text.getLength();
    }

    public CharSequence subSequence(int start, int end) {
        return text.getData().subSequence(start, end);
    }

    /**
     * Gives the bare text rather than the bracketed form of DomNodeIdentifier, so the token reads
     * as its character sequence.
     */
    public String toString() {
        return text.getData();
    }
}
