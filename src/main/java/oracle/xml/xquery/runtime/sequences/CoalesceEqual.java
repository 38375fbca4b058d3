/*
 * Like Coalesce, it returns at most one item: the first item of the first non-empty sub-iterator.
 * Unlike Coalesce, it reads the first item of every sub-iterator and compares each later non-empty
 * one with the result using ValueEqual under the codepoint collator, throwing FN_BAD_ARG on any
 * mismatch. The setTokenFactory override keeps the comparison on the same token factory as this
 * iterator.
 */
package oracle.xml.xquery.runtime.sequences;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.xml.xquery.compiler.CompilerConstants;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.collation.CodepointCollator;
import oracle.xml.xquery.runtime.compare.ValueEqual;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for computing the coalesceEqual reduce function.
 */
public class CoalesceEqual extends FirstOrderIterator
{
  private static final Logger _m_logger = 
      Logger.getLogger("oracle.xml.xquery.runtime.sequences.CoalesceEqual");
  
  private static byte DONE  = 0;
  private static byte READY = 1;
  
  byte m_state;

  ValueEqual m_eq;

        
	public CoalesceEqual(Context context, Context staticContext, 
	                     TokenIterator[] subIters)
  {
    super(context, staticContext, subIters);
    // The comparison iterator gets no sub-iterators; it is used only through its compare method.
    m_eq = new ValueEqual(context,staticContext,null);
    m_eq.setTokenFactory(context.getTokenFactory());
  }

  /**
   * Overridden to propagate the new token factory to the comparison
   */
  public void setTokenFactory(TokenFactory tf)
  {
    super.setTokenFactory(tf);
    m_eq.setTokenFactory(tf);
  }
  
  protected Token fetchNext() throws XQueryException
  {
    // After the single fetch, later calls return null until init resets the state.
    if (m_state == DONE) return null;

    Token res = null;
    for (int i=0; i < m_subIters.length; i++)
    {
      Token t = m_subIters[i].next();
      if (t != null)
      {
        // first non-empty subIter.next is the result!
        if (res == null) 
        {
          // The first non-empty result is materialized once, and each later first item is compared
          // against it.
          res = t.materialize();
        }
        else assertEqual(res, t, i);
      }
    }
    m_state = DONE;
    return res;
  }

  private void assertEqual( Token t, Token t1, int i) 
      throws XQueryException
  {
    if (!m_eq.compare(t, t1, CodepointCollator.INSTANCE))
    {
      String msg = "All non-empty inputs to "+getNameForException()+" must be equal. "+" Arg "+i+": "+t+", Arg "+(i+1)+":"+t1;

      // The message and this iterator's description are logged only at FINER level before the
      // error is thrown.
      if (_m_logger.isLoggable(Level.FINER))
      {
        _m_logger.finer(msg);
        _m_logger.finer(toString());
      }

      // Example: arguments (3), (), (3) yield 3, while (3), (4) raise this error.
      throw XQueryDynamicException.FN_BAD_ARG.create(msg, CompilerConstants.COALESCE_EQUAL.getName().canonicalString() );
    }
  }
  
  protected final void init() throws XQueryException
  {
    super.init();
    m_state = READY;
  }

  // overriding this method is needed for generating a correct error message
  protected String getNameForException()
  {
    // Supplies the function's local name for use in error messages.
    return CompilerConstants.COALESCE_EQUAL.getName().getName();
  }

}
