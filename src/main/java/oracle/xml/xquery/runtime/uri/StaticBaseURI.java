package oracle.xml.xquery.runtime.uri;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * fn:static-base-uri() as xs:anyURI?: the base URI of the static context, none when it is
 * undefined.
 */
public class StaticBaseURI extends FunctionIterator
{
  public StaticBaseURI(Context context, Context staticContext, TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
  }

  protected Token execute() throws XQueryException
  {
    AnyURI base = m_staticContext.getBaseURI();
    // An undefined base URI gives the empty sequence, not an error.
    return (base == null) ? null : base.createURIToken();
  }
}
