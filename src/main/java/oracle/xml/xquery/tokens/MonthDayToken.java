package oracle.xml.xquery.tokens;

import oracle.xml.xquery.datetime.GMonthDay;

/**
 * Atomic token for a gMonthDay value, returned as the package's GMonthDay type.
 */
public interface MonthDayToken extends AtomicToken
{
   /**
    * Returns the <tt>oracle.xml.xquery.datetime.GMonthDay</tt> value
    * for this token.
    * @return the <tt>oracle.xml.xquery.datetime.GMonthDay</tt> value for this token
    **/
   public GMonthDay getGMonthDayValue();
}
