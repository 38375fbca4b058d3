/*
 * Encodes the string of its single argument through the exec routine inherited from URIEncoder,
 * which does the reading and escaping. It passes false as exec's flag, where the encode-for-uri
 * iterator passes true.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class IRItoURI extends URIEncoder
  {
    /**
     * Constructor
     * @param sf static context
     * @param cf context factory
     * @param subs sub-iterators
     */
    public IRItoURI(Context sf, Context cf, TokenIterator[] subs)
    {
      super(sf, cf, subs);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final void init() throws XQueryException
    {
      super.init();
      // Exactly one argument is asserted, but only when debug runtime checks are on.
      if(XQRL.DEBUG_RUNTIME) assertArity(1,1);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected Token execute() throws XQueryException
    {
      // The false flag selects exec's other encoding mode; how the two modes differ is decided
      // inside exec.
      return exec(m_subIters[0], false);
    }

  }
