/*
 * Tests a string against a regular expression and returns one boolean token. The engine m_reEngine
 * comes from ReFunctionIterator, constructed here with the values 1 and 2. firstToken only reads
 * the input string and asks that engine whether it matches.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.strings.re.ReFunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implementation for the fn:matches function.
 *
 */
public class StringMatch extends ReFunctionIterator
{
  /**
   * Constructor.
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public StringMatch(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs, 1, 2);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final void init() throws XQueryException
  {
    super.init();
    if(XQRL.DEBUG_RUNTIME) assertArity(2,3);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final Token firstToken() throws XQueryException
  {
    // In debug runtime builds each argument's next item, if there is one, must be a string token.
    // The items are only peeked, so none is consumed.
    if(XQRL.DEBUG_RUNTIME)
      for(int i = 0; i< m_subIters.length; i++)
          {
            Token t = m_subIters[i].peekNext();
            // 3091 is the string token kind
            if(t!=null)
                if(t.getKind()!=Token.Kind.STRING)
                    throw new IllegalArgumentException(t.toString());
          }
    // An empty input is matched as the zero-length string instead of producing an empty result.
    String src=m_subIters[0].hasNext()?
      ((StringToken)m_subIters[0].next()).getStringValue():"";
    return m_tokenFactory.createBoolean(m_reEngine.match(src));
  }

}
