/*
 * Extracts the time-of-day part of a dateTime value as a time token: the superclass is given
 * Token.Kind.DATETIME, and extract casts each token it receives to DateTimeToken and hands
 * dt.getTime() to the token factory.
 */
package oracle.xml.xquery.runtime.datetime.ext;

import oracle.xml.xquery.datetime.DateTime;
import oracle.xml.xquery.runtime.datetime.ExtractionIterator;
import oracle.xml.xquery.tokens.DateTimeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class TimeFromDateTime extends ExtractionIterator
{
  public TimeFromDateTime(Context context, Context staticContext,
                          TokenIterator[] subIters)
  {
    super(context, staticContext, subIters, Token.Kind.DATETIME);
  }

  protected Token extract(Token tk)
  {
    DateTime dt = ((DateTimeToken)tk).getDateTimeValue();
    return m_tokenFactory.createTime(dt.getTime());
  }
}
