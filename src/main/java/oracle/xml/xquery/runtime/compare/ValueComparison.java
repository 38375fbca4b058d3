/*
 * Comparison for value comparisons: operands go straight to the shared valueComparison with no
 * untyped-atomic casting, so an untyped value is compared only as a string.
 */
package oracle.xml.xquery.runtime.compare;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.runtime.collation.XQueryCollator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Abstract class for comparison iterators used when creating ValueCompare
 * iterators only.
 *
 */
public abstract class ValueComparison extends AtomicComparison {

	ValueComparison(
			Context ctx,
			Context staticCtx,
			TokenIterator[] inputs,
			BaseOperator.OperationKind opKind) {
		super(ctx, staticCtx, inputs, opKind);
	}

	@Override
	public final boolean compare(
			Token f1, Token f2, XQueryCollator collator)
			throws XQueryException {
		// Differing non-numeric primitive types are reported there as not comparable.
		return valueComparison(f1, f2, collator);
	}
}
