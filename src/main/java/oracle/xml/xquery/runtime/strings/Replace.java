package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.strings.re.ReFunctionIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:replace($input as xs:string?, $pattern as xs:string, $replacement as xs:string[, $flags as
 * xs:string]) as xs:string: each match of the pattern replaced, $N in the replacement standing
 * for the Nth captured group. The empty sequence is taken as the zero-length string.
 */
public class Replace extends ReFunctionIterator
{
  public Replace(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs, 1, 3);
  }

  protected final void init() throws XQueryException
  {
    super.init();
    // Three or four arguments are expected, but this is checked only when runtime debugging is on.
    if(XQRL.DEBUG_RUNTIME) assertArity(3,4);
  }

  protected final Token firstToken() throws XQueryException
  {
    // Only the input and the replacement are read here. An empty value for either is taken as the
    // zero-length string.
    Token rep = m_subIters[2].next();
    Token src = m_subIters[0].next();
    return m_tokenFactory.createString(m_reEngine.replace(
        src == null ? "" : ((StringToken)src).getStringValue(),
        rep == null ? "" : ((StringToken)rep).getStringValue()));
  }
}
