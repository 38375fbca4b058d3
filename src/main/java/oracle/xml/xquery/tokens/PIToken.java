package oracle.xml.xquery.tokens;

/**
 * A token that represents a processing instruction node.
 **/
public interface PIToken extends NodeToken
{
   /**
    * Returns the base URI of this PI token.
    * @return the base URI as a <tt>URIToken</tt>
    **/
   public URIToken getBaseURI();

   /**
    * Returns the string content of this PI token.
    * @return the string content of this item
    **/
   public StringToken getStringContent();

   /**
    * Returns the qualified name of this PI token.
    * @return the qualified name of this token
    **/
   public QualifiedName getQName();
}
