/*
 * Unary iterator fixed to UNARY_MINUS. Its superclass looks up the operator for each operand type
 * among the UNARY_MINUS entries of the arithmetic map.
 */
package oracle.xml.xquery.runtime.arithmetic;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.BaseOperator;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public final class GenericUnaryMinus extends GenericUnaryArithmetic {
	
	public GenericUnaryMinus( Context context, Context statCtx, TokenIterator[] params) throws XQueryException {
		super( context, statCtx, params, BaseOperator.OperationKind.UNARY_MINUS);
	}	
	
}
