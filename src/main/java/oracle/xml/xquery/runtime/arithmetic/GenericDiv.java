/*
 * Iterator for the DIV operation kind; it only passes the contexts, the operand iterators and DIV
 * to the GenericArithmetic constructor.
 */
package oracle.xml.xquery.runtime.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public class GenericDiv extends GenericArithmetic {

	public GenericDiv( Context context, Context statCtx, TokenIterator[] params) throws XQueryException {
		super( context, statCtx, params, BaseOperator.OperationKind.DIV);
	}	

}
