/*
 * Performs a three-way string comparison. execute reads one string from each of the first two
 * argument iterators, picks a collator, and returns the sign from the static compare helper as an
 * integer token. With a third argument the collator is resolved from that argument's string
 * relative to the static context. Otherwise the default collator is fetched once and cached on the
 * instance for later calls.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollatorFactory;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:compare
 *
 */
public class Compare extends FunctionIterator
{
  /**
   * Filled lazily on the first two-argument call and reused after that, so the default collator is
   * looked up only once per instance.
   */
  private XQueryCollator m_defaultCollator=null;


  /**
   * Constructor for Compare.
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public Compare(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final void init() throws XQueryException
  {
    super.init();
    // The 2-to-3 arity check runs only when debug runtime checks are on.
    if(XQRL.DEBUG_RUNTIME) assertArity(2,3);
  }


  /**
   * <i>FunctionIterator template.</i>
   */
  protected final Token execute() throws XQueryException
  {
    // If either of the first two arguments is empty, the result is null, not a token, which gives
    // an empty result.
    if(!m_subIters[0].hasNext() ||
       !m_subIters[1].hasNext())return null;
    String
    s1=((StringToken)m_subIters[0].next()).getStringValue(),
       s2=((StringToken)m_subIters[1].next()).getStringValue();
    XQueryCollator c;
    // The collation argument is resolved again on every call, so no caching applies in this
    // branch.
    if(m_subIters.length==3)
      c=XQueryCollatorFactory.getCollatorRelative
        (((StringToken)m_subIters[2].next()).getStringValue(),
         m_staticContext,m_context,m_sourceLoc);
    else
      {
        if(m_defaultCollator==null)
          m_defaultCollator=XQueryCollatorFactory.getDefaultCollator
            (m_staticContext,m_context,m_sourceLoc);
        c=m_defaultCollator;
      }
    return m_tokenFactory.createInteger(compare(s1,s2,c));
  }


  /**
   * Compare two strings with given collator.
   */
  public static long compare(String s1, String s2, XQueryCollator coll)
  {
    int res=coll.compare(s1, s2);
    // Collapses any collator result to its sign: a raw -7 becomes -1, 12 becomes 1, and 0 stays 0.
    if(res<0)return -1;
    else if(res>0)return 1;
    else return 0;
  }

}
