/*
 * Iterator for the IDIV operation kind; it passes the contexts, operands and IDIV to
 * GenericArithmetic, and declares no checked exception.
 */
package oracle.xml.xquery.runtime.arithmetic;

import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class GenericIDiv extends GenericArithmetic {

	public GenericIDiv( Context context, Context statCtx, TokenIterator[] params) {
		super( context, statCtx, params, BaseOperator.OperationKind.IDIV);
	}	

}
