package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The value comparison "eq": both operands are brought to a common type and the equal
 * comparison of that type decides.
 */
public class ValueEqual extends ValueComparison {

    /**
     * All evaluation is in ValueComparison; this class only fixes the operation kind to EQ.
     */
    public ValueEqual(Context ctx, Context staticCtx, TokenIterator[] inputs) {
        super(ctx, staticCtx, inputs, BaseOperator.OperationKind.EQ);
    }
}
