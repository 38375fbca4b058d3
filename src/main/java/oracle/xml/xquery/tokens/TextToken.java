package oracle.xml.xquery.tokens;

/**
 * A token that represents an XML text node.
 **/
public interface TextToken extends NodeToken, CharSequence
{
   /**
    * Returns the untyped content of this token.
    * @return an untyped string representing the content of this text node.
    */
   public UntypedAtomicToken getContent();
}
