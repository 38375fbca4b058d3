/*
 * Implements the empty function with exactly one argument, returning true only when the argument
 * yields no first item.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for computing the empty function.
 */
public class CheckEmpty extends FunctionIterator
{

    public CheckEmpty(Context context, Context sc, TokenIterator[] subIters)
    {
        super(context, sc, subIters);
    }

    protected final void init() throws XQueryException
    {
      super.init();
      if (XQRL.DEBUG_RUNTIME) assertArity(1,1);
    }
  
    protected final Token execute() throws XQueryException
    {       
        // At most one item is read; any first item, whatever its value, gives false.
        return m_tokenFactory.createBoolean(m_subIters[0].next() == null);
    }

}
