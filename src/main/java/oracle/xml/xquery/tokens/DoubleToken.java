package oracle.xml.xquery.tokens;

/**
 * Atomic token whose value is a Java double.
 */
public interface DoubleToken extends AtomicToken
{
   /**
    * Return the Java <tt>double</tt> value for this token.
    * @return the value of this token
    **/
   public double getDoubleValue();
}
