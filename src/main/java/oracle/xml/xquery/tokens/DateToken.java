package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.Date;

/**
 * Atomic token for a date value, returned as the package's Date type.
 */
public interface DateToken extends AtomicToken
{
   /**
    * Returns the <tt>oracle.xml.xquery.datetime.Date</tt> value for this token.
    * @return the <tt>oracle.xml.xquery.datetime.Date</tt>  value for this token
    **/
   public Date getDateValue();
}
