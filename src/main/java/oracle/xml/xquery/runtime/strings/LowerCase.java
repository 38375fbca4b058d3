package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The fn:lower-case function.
 *
 */
public class LowerCase extends FunctionIterator
{
  /**
   * Constructor
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public LowerCase(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final void init() throws XQueryException
  {
    super.init();
    if(XQRL.DEBUG_RUNTIME) assertArity(1,1);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final Token execute() throws XQueryException
  {
    // An empty input sequence yields the empty string.
    if(!m_subIters[0].hasNext())return BasicTokenFactory.EMPTY_STRING;
    // The Unicode case mappings, whatever the default locale.
    String s=((StringToken)m_subIters[0].next()).getStringValue().
      toLowerCase(java.util.Locale.ROOT);
    return m_tokenFactory.createString(s);
  }
}
