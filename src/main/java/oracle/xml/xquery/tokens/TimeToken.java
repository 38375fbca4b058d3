package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.Time;

/**
 * Atomic token for a time value, returned as the package's Time type.
 */
public interface TimeToken extends AtomicToken
{
   /**
    * Returns the <tt>oracle.xml.xquery.datetime.Time</tt> value for this token.
    * @return the <tt>oracle.xml.xquery.datetime.Time</tt> value for this token
    **/
   public Time getTimeValue();
}
