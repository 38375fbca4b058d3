package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Iterator for following-sibling axis.
 */
public final class FollowingSibling extends FollowingPrecedingSiblingBase {
	/**
	 * Instantiates new following-sibling iterator.
	 */
	public FollowingSibling(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
		super(staticContext, dynamicContext, subIters);
	}

	/**
	 * Moves forward among the siblings; null after the last one ends the axis.
	 */
	protected Identifier getNextId(Identifier id) throws XQueryException {
		// Each call steps from the node last reached, so siblings come in document order. The
		// context node itself is never returned.
		return m_dataSource.getNextSibling(id);
	}
}
