package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation of the fn:string-length function.
 *
 */
public class StringLength extends FunctionIterator
{
  /**
   * Constructor
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public StringLength(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final void init() throws XQueryException
  {
    super.init();
    if(XQRL.DEBUG_RUNTIME) assertArity(0,1);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final Token execute() throws XQueryException
  {
    // An empty argument has length zero.
    if(!m_subIters[0].hasNext()) return m_tokenFactory.createInteger(0L);
    if(XQRL.DEBUG_RUNTIME)
      {
        Token t = m_subIters[0].peekNext();
        // 3091 is the string token kind
        if(t.getKind() != Token.Kind.STRING)
            throw new IllegalArgumentException(t.toString());
      }
    String s=((StringToken)m_subIters[0].next()).getStringValue();
    // Counts code points, not chars, so a supplementary character counts as 1 although it takes
    // two chars.
    return m_tokenFactory.createInteger(s.codePointCount(0, s.length()));
  }

}
