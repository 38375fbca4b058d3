package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.adapter.beabinxml.TokenByteReader;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BooleanToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A full node token (containing a complete AST of a deep node) associated with
 * a BinXMLDataSource.
 */
public class BinXMLFullNodeToken extends BinXMLIdentifier implements
        FullNodeToken {

    /**
     * Source iterator for the full node.
     */
    class SourceIter extends GenericIterator {

        /**
         * NONE marks the end of this node's tokens.
         */
        private long currentPosition;

        public void open() throws XQueryException {
            super.open();
            // Reset to the node start on every open, so the iterator can be replayed.
            currentPosition = position;
        }

        public TokenIterator clone(CloningContext cc)
                throws CloneNotSupportedException {
            // A fresh iterator starts at the node's beginning regardless of this one's progress.
            return new SourceIter();
        }

        protected Token fetchNext() throws XQueryException {
            if (currentPosition == BinXMLIdentifier.NONE)
                return null;
            Token next = null;
            // The first token is the bare begin event, and the walk moves one token to its
            // attributes or children.
            if (position == currentPosition) {
                next = ds.getItem(currentPosition, false);
                long nextPos = ds.getReader().getNextTokenPosition(
                        currentPosition);
                // A single-token node (text, comment, PI) ends right after its first token.
                currentPosition = (nextPos == ds.getReader().getNextItemPosition(
                        position)) ? BinXMLIdentifier.NONE : nextPos;
            } else {
                // Later positions give whole items, so each child subtree is one full node token.
                next = ds.getItem(currentPosition, true);
                // The closing end of this node, or no data, stops the walk.
                if (next == null || Token.Kind.isEnd(next)) {
                    currentPosition = BinXMLIdentifier.NONE;
                } else {
                    currentPosition = ds.getReader().getNextItemPosition(
                            currentPosition);
                }
            }
            return next;
        }
    }

    public BinXMLFullNodeToken(BinXMLDataSource ds, long position) {
        super(ds, position);
    }

    /**
     * Returns the nilled property as an optional boolean value. For items that
     * cannot have the nilled property (which is any item except for element
     * nodes), the value is <code>null</code>.
     */
    public BooleanToken getNilled() {
        // Documents, attributes and other kinds give null, not false.
        short kind = getBeginKind();
        if (kind == Token.Kind.BEGIN_ELEMENT)
            return BasicTokenFactory.INSTANCE.createBoolean(false);
        else
            return null;

    }

    /**
     * Returns the namespace context in-scope for the node. Extra namespace
     * declarations or changes to existing declarations may be returned.
     */
    public NamespaceContext getAuxNamespaces() {
        // Only elements carry namespace declarations.
        if (getBeginKind() == Token.Kind.BEGIN_ELEMENT)
            return positionReader().getAuxNamespaces();
        else
            return null;
    }

    public short getKind() {
        return Token.Kind.FULL_NODE;
    }

    /**
     * Returns the type name (QName) of the type matching this node, or
     * <code>null</code> if untyped.
     */
    public QNameToken getTypeQName() {
        // Null is guarded here because an identifier of another kind may give no profile.
        XQueryTypeProfile r = getTypeProfile();
        return (r == null) ? null : r.getTypeQName();
    }

    /**
     * Returns the XQuery type profile matching this node. In the absense of any
     * typing, a type profile for untyped atomic values will be returned.
     */
    public XQueryTypeProfile getTypeProfile() {
        return positionReader().getTypeProfile();
    }

    /**
     * Returns an iterator over the tokens that make up the node. This method
     * allows access to the actual tree structure of the node to be accessed.
     * The getSize() method provides the total number of tokens returned by the
     * TokenIterator. The return value is never null.
     */
    public TokenIterator getSource(boolean disableTading) {
        // The wrapped form is used when trading must be disabled for the caller.
        if (disableTading)
            return DeflateRec.wrap(new SourceIter());
        return new SourceIter();
    }

    /**
     * Returns the size of the node as measured by the number of tokens required
     * to specify the node. A TEXT token or a begin node token having only its
     * end node token to balance it counts as size 1, for example.
     */
    public int getSize() throws XQueryException {
        int size = 0;
        // Counts tokens from the begin up to the offset just past the matching end; a text token
        // gives 1.
        TokenByteReader reader = positionReader();
        long end = reader.getNextItemPosition(position);
        while (reader.getCurrentTokenPosition() < end) {
            reader.nextToken();
            size++;
        }
        return size;
    }

    /**
     * Returns the kind of the initial begin item. It returns Token.TEXT,
     * Token.BEGIN_DOCUMENT, Token.BEGIN_ELEMENT, Token.BEGIN_ATTRIBUTE,
     * Token.COMMENT, or Token.PI.
     * 
     * @return token kind of the initial begin item
     */
    public short getBeginKind() {
        // Reads the stored token at this position, which is the begin kind, never FULLNODE.
        return positionReader().getTokKind();
    }

    /**
     * Returns an ID which will be the same value as the initial begin item in
     * the source iterator of the full node. The begin ID can be used to
     * identifier the token being referred to in later token iterators obtained
     * via getSource().
     * 
     * @return an ID equivalent to the initial begin item of the source iterator
     */
    public Identifier getBeginID() {
        // this node's position is that of the first begin event in this
        // fullnode.
        return this;
    }

    /**
     * Returns the name of this node. The namespace and prefix of the QName may
     * not be set.
     */
    public QNameToken getQName() {
        // Document nodes have no name.
        if (positionReader().getTokKind() == Token.Kind.BEGIN_DOCUMENT)
            return null;
        else
            return positionReader().getNodeQName();
    }

    @Override
    protected NodeToken asFullNodeToken() {
        return this;
    }

}
