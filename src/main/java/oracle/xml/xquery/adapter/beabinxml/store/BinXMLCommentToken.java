package oracle.xml.xquery.adapter.beabinxml.store;

import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;

public class BinXMLCommentToken extends BinXMLIdentifier implements CommentToken {

    
    /**
     * The position must be the offset of a comment token.
     */
    public BinXMLCommentToken(BinXMLDataSource ds, long position) {
        super(ds, position);
    }
    
    @Override
    public short getKind() {
        return Token.Kind.COMMENT;
    }


    /**
     * Returns the string-value of this node as a <code>StringToken</code>.
     * The strings of the data model will be sharing String instances, so
     * the getStringContent() method can be used to get the unicode string.
     */
    public StringToken getStringContent() {
        // Each call reads the current string afresh after repositioning the shared reader.
        return BasicTokenFactory.INSTANCE.createString(positionReader()
                .getCurrentString());
    }

    @Override
    protected NodeToken asFullNodeToken() {
        // A comment has no children, so the token itself already serves as its full node.
        return this;
    }

}
