package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Implements fn:count.
 *
 */
public class Count extends FunctionIterator {

  /**
   * Reused for every item to skip its tokens without materializing the item.
   */
  private final ItemIterator m_skip;

    /**
     * Initializes the Count Iterator.
     * @param ctx
     * @param statCtx
     * @param subIters
     */
    public Count(Context ctx, Context statCtx, TokenIterator[] subIters) {
        super(ctx, statCtx, subIters);
        m_skip=new ItemIterator();
    }



    /**
     * Initializes the Iterator.
     * @throws XQueryException
     * @see oracle.xml.xquery.iterators.FunctionIterator#init()
     * @see oracle.xml.xquery.iterators.FunctionIterator#init
     */
    protected final void init() throws XQueryException {
        super.init();
        if(XQRL.DEBUG_RUNTIME)
            assertArity(1,1);
    }

    /**
     * Counts the number of items of the subparameter, and
     * returns this as an IntegerToken.
     * @throws XQueryException 
     * @return Token
     */
    protected final Token execute() throws XQueryException {
        // Counting consumes the whole input, because each item may span several tokens (such as a
        // node). A long keeps very large sequences from overflowing.
        long count = 0;

        while(m_subIters[0].hasNext()) {
          // Skipping advances past every token of one item, so count tallies items, not tokens.
          m_skip.skipItem(m_subIters[0]);
          count++;
        }

        return m_tokenFactory.createInteger(count);
    }
}
