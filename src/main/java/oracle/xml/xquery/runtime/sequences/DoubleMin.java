/*
 * Computes the smallest value among the double items of the single sub-iterator and returns it as
 * one double token; every item is cast to DoubleToken.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that returns the minimum value in a sequence of double-values.
 */
public class DoubleMin extends FunctionIterator {
    public DoubleMin(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
    }

    protected Token execute()
        throws XQueryException {

        DoubleToken dt;
        // An empty input never enters the loop, so the result is positive infinity.
        double min = Double.POSITIVE_INFINITY;
        boolean first = true;        

        while ((dt = (DoubleToken)m_subIters[0].next()) != null) {
            if (first) {
                min = dt.getDoubleValue();
                first = false;
            }
            else {
                // The strict comparison keeps the earlier value on ties; for input 3.0, 1.5, 2.0
                // the result is 1.5.
                if (dt.getDoubleValue() < min) {
                    min = dt.getDoubleValue();
                }            
            }
        }
        
        return m_tokenFactory.createDouble(min);
    }
}
