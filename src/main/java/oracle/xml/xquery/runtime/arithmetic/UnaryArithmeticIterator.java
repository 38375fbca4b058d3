/*
 * Base for one-operand arithmetic iterators. execute pulls a single token from the only operand
 * iterator and passes it to the subclass's operate, returning null for an empty operand.
 */
package oracle.xml.xquery.runtime.arithmetic;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class UnaryArithmeticIterator extends FunctionIterator {
	
	protected UnaryArithmeticIterator( Context context, Context statCtx, TokenIterator[] params) {
		super( context, statCtx, params);
	}
	
	protected final void init()	throws XQueryException {
		super.init();
		// The one-operand arity is asserted only in runtime debug mode.
		if( XQRL.DEBUG_RUNTIME) { assertArity( 1, 1);}
	}
	
	protected Token execute() throws XQueryException {
		Token arg1 = m_subIters[0].next();
		if( arg1 == null) { return null;}
		return operate( arg1);
	}

	public abstract Token operate( Token arg1) throws XQueryException;
}
