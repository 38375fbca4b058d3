package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.GMonth;

/**
 * Atomic token for a gMonth value, returned as the package's GMonth type.
 */
public interface MonthToken extends AtomicToken
{
   /**
    * Returns the <tt>oracle.xml.xquery.datetime.GMonth</tt> value
    * for this token.
    * @return the <tt>oracle.xml.xquery.datetime.GMonth</tt> value for this token
    **/
   public GMonth getGMonthValue(); 
}
