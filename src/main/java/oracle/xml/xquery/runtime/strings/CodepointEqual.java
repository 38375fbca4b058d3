/*
 * Implements an equality test on two string tokens that uses the shared codepoint collator. It
 * ignores the collator that the caller passes in, so only codepoint order decides equality.
 */
package oracle.xml.xquery.runtime.strings;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.runtime.compare.ComparisonIterator;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** fn:codepoint-equal.
 *
 */
public class CodepointEqual extends ComparisonIterator
{
  /**
   * Constructor
   * @param sf static context
   * @param cf context factory
   * @param subs sub iterators
   */
  public CodepointEqual(Context sf, Context cf, TokenIterator[] subs)
  {
    super(sf, cf, subs);
  }


  /**
   * <i>ComparisonIterator interface.</i>
   */
  public final boolean compare(Token t1, Token t2, XQueryCollator coll)
    throws XQueryException
  {
    // Both casts assume the comparison framework hands over string tokens; any other token kind
    // would fail the cast.
    String s1=((StringToken)t1).getStringValue(),
           s2=((StringToken)t2).getStringValue();
    // Uses CodepointCollator.INSTANCE rather than coll, so a collation chosen for the call has no
    // effect on the outcome.
    return CodepointCollator.INSTANCE.compare(s1, s2)==0;
  }
}
