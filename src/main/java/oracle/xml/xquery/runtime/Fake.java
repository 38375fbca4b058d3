/*
 * Iterator that stands in for operators without an implementation. init, fetchNext and close each
 * throw a NOT_IMPL system error. The error carries the canonical name of this iterator's operator,
 * so the failure names the operator that was called.
 */
package oracle.xml.xquery.runtime;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 *
 * Placeholder iterator for operators without an implementation; every method throws NOT_IMPL.
 */

public class Fake extends FirstOrderIterator{

	public Fake( Context context,
				 Context staticContext, 
				 TokenIterator[] subIters ){
		super( context, staticContext, subIters);
	}

	protected void init() throws XQueryException {
		throw XQuerySystemException.NOT_IMPL.create(getOperator().getName().canonicalString());		
	}
	

	public Token fetchNext() throws XQueryException {
		throw XQuerySystemException.NOT_IMPL.create( getOperator().getName().canonicalString());		
	}
	

	public void close() throws XQueryException  {
		throw XQuerySystemException.NOT_IMPL.create( getOperator().getName().canonicalString());				
	}	
}
