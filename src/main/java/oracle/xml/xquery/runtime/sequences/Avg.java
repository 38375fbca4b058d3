/*
 * Computes fn:avg. execute returns null for an empty input; otherwise avg adds the items with
 * GenericAdd while counting them in a long, then divides the sum by the count with GenericDiv.
 * Each item after the first is type-checked against the fn:avg signature before it is added.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQueryTypeException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.runtime.arithmetic.GenericAdd;
import oracle.xml.xquery.runtime.arithmetic.GenericDiv;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class Avg extends FunctionIterator
{
  /**
   * One stateless-looking checker instance is shared by all Avg iterators through this static
   * field.
   */
  private static final PolymorphicFunctions.Avg TYPE_CHECKER;
  static 
  {
    TYPE_CHECKER = new PolymorphicFunctions.Avg();  
  }
  
  /**
   * Constructs a new Avg
   * @param context  the parent Context at runtime
   * @param staticContext  the Context at compile time     
   * @param subIters  the array of sub iterators inside this iterator
   */
  public Avg(Context context,Context staticContext,TokenIterator[] subIters)
  {
    super(context,staticContext,subIters);
  }

  /**
   * {@inheritDoc} 
   */
  protected final Token execute() throws XQueryException
  {
    // This check guarantees that the first next() inside avg yields an item, which avg needs
    // because it calls materialize on that item.
    if (!m_subIters[0].hasNext())
    {
      return null;
    }
    
    return avg(m_context, m_staticContext, m_tokenFactory, m_subIters[0]);
  }
  
  /**
   * Compute the average value of a sequence.
   * 
   * @param context
   * @param staticContext
   * @param tf
   * @param seqIter
   * @return the average value of a sequence
   * @throws XQueryException
   */
  public Token avg(Context context, Context staticContext, TokenFactory tf, TokenIterator seqIter)
    throws XQueryException
  {
    
    // The first item seeds the running sum with count 1 and is not type-checked itself.
    Token avg = seqIter.next().materialize();
    GenericAdd add = new GenericAdd(context,staticContext,null);
    add.setTokenFactory(tf);
    long count = 1;
    
    while (seqIter.hasNext())
    {
      Token t = seqIter.next();
      
      XQueryType xqt = staticContext.getTokenTypeMapper().getXQueryType(t);  
      if (null == xqt)
      {
        reportUserError(XQueryTypeException.BAD_TYPE,t.getTypeQName().canonicalString());
      }
      
      try
      {
        // A result of NONE means the item's type is not accepted by fn:avg.
        if (TYPE_CHECKER.typeCheck(xqt, false).equals(XQueryType.NONE))
        {
          reportUserError(XQueryDynamicException.BAD_ARG_TYPE,
                          xqt, t.getTypeQName().canonicalString(),
                          "fn:avg");
        }
        
        count++;
        avg = add.operate(avg,t).materialize();
      }
      catch (XQueryException ex)
      {
        // Any failure, whether from the type check or from the addition, is reported as a bad
        // argument type naming the running sum's type.
        reportUserError(XQueryDynamicException.BAD_ARG_TYPE,
                        xqt, avg.getTypeQName().canonicalString(), "fn:avg");
      }
    } // while
    
    // Example: items 1, 2, 3 give sum 6 and count 3, so the result is 6 divided by 3.
    IntegerToken cnt = tf.createInteger(count);
    
    GenericDiv div = new GenericDiv(context,staticContext,null);
    div.setTokenFactory(tf);
    
    try
    {
      return div.operate(avg, cnt);
    }
    catch (XQueryException ex)
    {
      // A failing division, such as a sum whose type cannot be divided by an integer, becomes the
      // same bad-argument error.
      throw XQueryDynamicException.BAD_ARG_TYPE.create(
          m_sourceLoc, 
          avg.getTypeQName().asQName(),
          "fn:avg");
    }
  }

} //Avg
