package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The value comparison "gt": both operands are brought to a common type and the greater
 * comparison of that type decides.
 */
public class ValueGreater extends ValueComparison {

    /**
     * All evaluation is in ValueComparison; this class only fixes the operation kind to GT.
     */
    public ValueGreater(Context ctx, Context staticCtx, TokenIterator[] inputs) {
        super(ctx, staticCtx, inputs, BaseOperator.OperationKind.GT);
    }
}
