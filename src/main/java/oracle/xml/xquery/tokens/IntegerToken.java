package oracle.xml.xquery.tokens;

import java.math.BigInteger;

import oracle.xml.xquery.exceptions.XQueryException;

public interface IntegerToken extends AtomicToken
{
   /**
    * Returns the <i>infinite-range integer</i> value of this token.
    * @return the <tt>BigInteger</tt> value of this token
    **/
   public BigInteger getIntegerValue();

   /**
    * The value as a long; it has no exception, unlike longValueExact.
    */
   public long longValue();

   /**
    * The value as a long; it can throw where longValue cannot.
    */
   public long longValueExact() throws XQueryException;
}
