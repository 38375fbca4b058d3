/*
 * Returns the first item of the first non-empty sub-iterator, scanning them in order, and then
 * ends, so the output is one item or empty.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class Coalesce extends FirstOrderIterator
{
  private static byte DONE  = 0;
  private static byte READY = 1;
  
  byte m_state;

    public Coalesce(Context context, Context staticContext, 
                    TokenIterator[] subIters)
    {
        super(context, staticContext, subIters);
    }

    protected final void init() throws XQueryException
    {
      super.init();
      // Resetting to READY lets a reinitialized iterator produce its single item again.
      m_state = READY;
    }
  
    protected Token fetchNext() throws XQueryException
    {
       // After one fetch, every later call returns null.
       if (m_state == DONE) return null;

       // Example: arguments (), (5, 6), (7) give 5; only the first item of each scanned argument
       // is read, and the third argument is never touched.
       for (int i=0; i < m_subIters.length; i++)
       {
         Token t = m_subIters[i].next();
         if (t != null)
         {
             // first non-empty subIter.next is the result!
             m_state = DONE;
             return t;
         }
       }

       m_state = DONE;
       return null;
    }

}
