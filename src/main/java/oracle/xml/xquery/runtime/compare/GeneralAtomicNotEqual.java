package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * The {@code !=} of two atomic values in a general comparison: an untyped operand is cast to
 * the type of the other, then the not-equal comparison of that type decides.
 */
public class GeneralAtomicNotEqual extends GeneralAtomicComparison {

    public GeneralAtomicNotEqual(Context ctx, Context staticCtx, TokenIterator[] inputs) {
        // Inputs may be null when the instance only serves direct compare calls, as in
        // GeneralComparison.
        super(ctx, staticCtx, inputs, BaseOperator.OperationKind.NE);
    }
}
