package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Following axis: the nodes after the context node in document order, without its
 * descendants.
 */
public final class Following extends FollowingPrecedingBase {
	/** whether the next step may go down into the children of the current node */
	private boolean m_descend;

	/**
	 * Instantiates new following iterator.
	 */
	public Following(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
		super(staticContext, dynamicContext, subIters);
	}

	/**
	 * The walk of an attribute or namespace node starts at its element, whose children follow
	 * the attribute; the walk of any other node skips the node's own descendants.
	 */
	protected void setContextNode(Identifier id) throws XQueryException {
		// An attribute or namespace walk starts at its parent element (startNode), so the first
		// step must go down into that element's children. For any other node the first step skips
		// the node's own descendants.
		m_descend = isAttributeOrNamespace(m_dataSource.getNode(id));
	}

	/**
	 * For following axis we go forwards.
	 * case 1: node with children -> return first child
	 * case 2: node with a next sibling -> return sibling
	 * case 3: otherwise -> return the next sibling of the nearest ancestor that has one
	 */
	protected Identifier getNextId(Identifier id) throws XQueryException {
		if (m_descend) {
			Identifier child = m_dataSource.getFirstChild(id);
			if (child != null)
				return child;
		}
		// Every node after the first step lies after the context node, so its descendants belong
		// to the axis too.
		m_descend = true;
		while (id != null) {
			Identifier next = m_dataSource.getNextSibling(id);
			if (next != null)
				return next;
			// No node has a next sibling, so climb and try the parent's next sibling. A null
			// parent means the root is passed and the axis ends.
			id = m_dataSource.getParent(id);
		}
		return null;
	}
}
