/*
 * Supplies the base class's step for the preceding-sibling axis. Each step moves to the previous
 * sibling through the data source, which yields null once the first sibling is passed.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for preceding-sibling axis.
 */
public final class PrecedingSibling extends FollowingPrecedingSiblingBase {
	/**
	 * Instantiates new preceding-sibling iterator.
	 */
	public PrecedingSibling(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
		super(staticContext, dynamicContext, subIters);
	}

	/**
	 * Moves backwards among the siblings. 
	 */
	protected Identifier getNextId(Identifier id) throws XQueryException {
		return m_dataSource.getPreviousSibling(id);
	}
}
