/*
 * Wraps a DOM Comment as a comment token whose string content is the comment's node value.
 */
package oracle.xml.xquery.adapter.dom;

import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;

import org.w3c.dom.Comment;

public class DomCommentToken extends DomNodeIdentifier implements CommentToken
{
    Comment comment;
    
    DomCommentToken(Comment comment, DomDataSource dataSource)
    {
        super(dataSource);
        this.comment = comment;
    }

    /**
     * Returns this token itself, whereas the element and attribute tokens build a new
     * DomFullNodeToken.
     */
    protected NodeToken asFullNodeToken()
    {
        return this;
    }

    public Comment getFirstNode()
    {
        return comment;
    }

    public short getKind() {
        return Token.Kind.COMMENT;
    }
    
    public StringToken getStringContent() {
        return TF.createString(comment.getNodeValue());
    }
}
