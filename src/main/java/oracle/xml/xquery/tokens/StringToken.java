package oracle.xml.xquery.tokens;

/**
 * Atomic token whose value is a Java String.
 */
public interface StringToken extends AtomicToken
{
   /**
    * Returns the Java <tt>String</tt> value of this token.
    * @return the <tt>String</tt> value of this token
    **/
   public String getStringValue();
}
