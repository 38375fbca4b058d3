/*
 * Joins the strings of the first argument, using the second argument's string as the separator. An
 * empty first argument yields the empty string token. The separator is read only when there are at
 * least two items, and a missing or zero-length separator joins the items directly.
 */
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
 * The fn:string-join function.
 *
 */
public final class StringJoin extends FunctionIterator
  {
    /**
     * Constructor.
     * @param sf static context
     * @param cf context factory
     * @param subs sub iterators
     */
    public StringJoin(Context sf, Context cf, TokenIterator[] subs)
    {
      super(sf, cf, subs);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final void init() throws XQueryException
    {
      super.init();
      if(XQRL.DEBUG_RUNTIME) assertArity(2,2);
    }


    /**
     * <i>FunctionIterator template.</i>
     */
    protected final Token execute() throws XQueryException
    {
      TokenIterator ii=m_subIters[0];
      if(!ii.hasNext())return BasicTokenFactory.EMPTY_STRING;
      // The first item seeds the builder, so separators go only between items: items a, b, c with
      // separator "," give "a,b,c".
      StringBuilder sb=new StringBuilder(((StringToken)ii.next()).getStringValue());
      String sep;
      StringToken t;
      // A single item is returned as it is, without reading the separator argument.
      if(ii.hasNext())
        {
          t=(StringToken)m_subIters[1].next();
          sep=(t==null ? null : t.getStringValue());
          // A null or empty separator takes the plain append loop, which avoids an empty append
          // for each item.
          if(sep==null || sep.length() == 0)
            {
              while(ii.hasNext()) sb.append(((StringToken)ii.next()).getStringValue());
            }
          else
            {
              while(ii.hasNext()) sb.append(sep).append(((StringToken)ii.next()).getStringValue());
            }
        }
      return m_tokenFactory.createString(sb.toString());
    }

  }
