package oracle.xml.xquery.tokens;

import java.math.BigDecimal;

/**
 * Atomic token whose value is an arbitrary-precision decimal.
 */
public interface DecimalToken extends AtomicToken
{
   /**
    * Returns a <tt>BigDecimal</tt> value for this decimal token.
    * @return the <tt>BigDecimal</tt> value of this token
    **/
   public BigDecimal getDecimalValue();
}
