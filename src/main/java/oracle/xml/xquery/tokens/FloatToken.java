package oracle.xml.xquery.tokens;

/**
 * A token that represents an XML item with a float value.
 **/
public interface FloatToken extends AtomicToken
{
   /**
    * Return the Java <tt>float</tt> value for this token.
    * @return the value of this token
    **/
   public float getFloatValue();
}
