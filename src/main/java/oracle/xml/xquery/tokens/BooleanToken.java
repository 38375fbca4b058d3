package oracle.xml.xquery.tokens;

/**
 * Atomic token whose value is a Java boolean.
 */
public interface BooleanToken extends AtomicToken
{
   /**
    * Returns the Java <tt>boolean</tt> value of this token.
    * @return the value of this token
    **/
   public boolean getBooleanValue();
}
