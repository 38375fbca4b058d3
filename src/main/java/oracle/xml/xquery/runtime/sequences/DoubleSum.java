/*
 * Adds up the double items of the single sub-iterator and returns the total as one double token;
 * every item is cast to DoubleToken.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.DoubleToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * An iterator that returns the sum of all double-values in a sequence.
 */
public class DoubleSum extends FunctionIterator {

    public DoubleSum(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
    }

    protected Token execute()
        throws XQueryException {

        DoubleToken dt;
        // With no input the loop is skipped and the result is 0.0.
        double sum=0;
        boolean first = true;

        while ((dt = (DoubleToken)m_subIters[0].next()) != null) {
            if (first) {
                // Taking the first value as it is, rather than adding it to 0, keeps a lone -0.0
                // input negative.
                sum = dt.getDoubleValue();
                first = false;
            }
            else {
                sum += dt.getDoubleValue();
            }
        }

        return m_tokenFactory.createDouble(sum);
    }
}
