package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.tokens.QNameToken;

/**
 * A text node at a BinXML position; its characters are read from the store on each use.
 */
public class BinXMLTextToken extends BinXMLIdentifier implements TextToken {

    /**
     * The position must be the offset of a text token.
     */
    public BinXMLTextToken(BinXMLDataSource ds, long position) {
        super(ds, position);
    }

    public short getKind() {
        return Token.Kind.TEXT;
    }

    public QNameToken getTypeQName() {
        return getTypeProfile().getTypeQName();
    }

    public XQueryTypeProfile getTypeProfile() {
        // Always untypedAtomic, so getTypeQName names that type too.
        return XQueryType.UNTYPEDATOMIC.profile();
    }

    /**
     * Each call reads the text again and makes a new atom.
     */
    public UntypedAtomicToken getContent() {
        return BasicTokenFactory.INSTANCE.createUntypedAtomic(toString());
    }

    /**
     * charAt, length and subSequence each read the whole string from the store, so looping over
     * characters reads it once per call; take toString() once instead.
     */
    public char charAt(int index) {
        return toString().charAt(index);
    }

    public int length() {
        return toString().length();
    }

    public CharSequence subSequence(int start, int end) {
        return toString().subSequence(start, end);
    }

    /** The text itself (not the identifier form of the other BinXML tokens). */
    public String toString() {
        // Read from the store on every call; nothing is cached.
        return positionReader().getCurrentString();
    }

    @Override
    protected NodeToken asFullNodeToken() {
        // A text node has no children, so the token is its own full node.
        return this;
    }
}
