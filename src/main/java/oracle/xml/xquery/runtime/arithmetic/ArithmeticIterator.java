/*
 * Base for two-operand arithmetic iterators. execute pulls one token from each operand iterator
 * and passes the pair to the subclass's operate, returning null when either operand is empty.
 */
package oracle.xml.xquery.runtime.arithmetic;

import java.math.BigDecimal;
import java.math.BigInteger;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FunctionIterator;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

public abstract class ArithmeticIterator extends FunctionIterator {
	
	/**
	 * Shared BigDecimal zero with scale 0, built from BigInteger.ZERO.
	 */
	protected static final BigDecimal ZERO = new BigDecimal(BigInteger.ZERO);

	protected ArithmeticIterator( Context context, Context statCtx, TokenIterator[] params) {
		super( context, statCtx, params);
	}
	
	protected final void init() throws XQueryException {
		super.init();
		// The two-operand arity is checked only when runtime debugging is on.
		if( XQRL.DEBUG_RUNTIME) { assertArity( 2, 2);}
	}
	
	protected Token execute() throws XQueryException {
		Token arg1 = m_subIters[0].next();
		// When the first operand is empty, the second iterator is never pulled.
		if( arg1 == null) { return null;}
		Token arg2 = m_subIters[1].next();
		if( arg2 == null) { return null;}
		return operate( arg1, arg2);
	}
	
	public abstract Token operate( Token arg1, Token arg2) throws XQueryException;
}
