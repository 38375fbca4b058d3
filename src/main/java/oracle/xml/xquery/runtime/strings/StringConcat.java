/*
 * Concatenates every item of every argument into one string token, in argument order. String
 * tokens are appended as they are. Any other item goes first through a string cast that is built
 * lazily and kept for later items and calls.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.typing.Cast;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 *  fn:concat
 *
 */
public class StringConcat extends FunctionIterator
{
  /**
   * Created on first need by getStringCast, so a call whose items are all strings never builds a
   * cast.
   */
  private Cast m_stringCast;

  public StringConcat(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf,cf,subs);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final Token execute() throws XQueryException
  {
    StringBuilder sb=new StringBuilder ();
    Token t;
    // Each argument iterator is drained fully, so a sequence argument contributes all of its
    // items, not just the first.
    for(TokenIterator it : m_subIters)
      {
        while(it.hasNext())
          {
            t = it.next();
            // 3091 is the string token kind; anything else is cast to string
            if(t.getKind()!=Token.Kind.STRING)
              t = getStringCast().cast(t);
            sb.append(((StringToken)t).getStringValue());
          }
      }
    // With no items at all the result is a zero-length string token, not an empty sequence.
    return m_tokenFactory.createString(sb.toString());
  }


  private Cast getStringCast()
  {
    if(m_stringCast==null)
      m_stringCast=
        GenericCast.getCastFor(m_context,m_staticContext,
                               m_tokenFactory,XQueryType.STRING);
    return m_stringCast;
  }

}
