package oracle.xml.xquery.tokens;

/**
 * A token that represents an XML comment node.
 **/
public interface CommentToken extends NodeToken
{
   /**
    * Returns the string content of this token.
    * @return the string content of this comment node.
    **/
   public StringToken getStringContent();
}
