package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.GDay;

/**
 * Atomic token for a gDay value, returned as the package's GDay type.
 */
public interface DayToken extends AtomicToken
{
   /**
    * Returns the <tt>oracle.xml.xquery.datetime.GDay</tt> value for this token.
    * @return the <tt>oracle.xml.xquery.datetime.GDay</tt>  value for this token
    **/
   public GDay getGDayValue();   
}
