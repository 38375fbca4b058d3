package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The value comparison "le": both operands are brought to a common type and the less-or-equal
 * comparison of that type decides.
 */
public class ValueLessEqual extends ValueComparison {

    /**
     * All evaluation is in ValueComparison; this class only fixes the operation kind to LE.
     */
    public ValueLessEqual(Context ctx, Context staticCtx, TokenIterator[] inputs) {
        super(ctx, staticCtx, inputs, BaseOperator.OperationKind.LE);
    }
}
