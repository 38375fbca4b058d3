package oracle.xml.xquery.runtime.navigation;

import java.util.HashSet;
import java.util.Set;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Preceding axis
 * 
 */
public final class Preceding extends FollowingPrecedingBase {
	/** store ancestors here */
	private Set<Identifier> m_ancestors;
	
	/**
	 * Instantiates new preceding iterator.
	 */
	public Preceding(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
		super(staticContext, dynamicContext, subIters);
	}

	protected void init() throws XQueryException {
		super.init();
		// create structure to store ancestors
		if (m_ancestors == null) {
			// The set is kept across reopenings and cleared, so ancestors from an earlier context
			// node never leak into the next one.
			m_ancestors = new HashSet();
		} else {
			m_ancestors.clear();			
		}
	}
	
	protected void deinit() throws XQueryException {
		if (m_ancestors != null)
			m_ancestors.clear();
	}
	
	/**
	 * Collects the ancestors of the context node so that they are skipped.
	 */
	protected void setContextNode(Identifier id) throws XQueryException {
		// store ancestors as we are going to skip them
		collectAncestors(id);
	}
	
	/**
	 * For preceding axis we go backwards.
	 * case 1: no more siblings -> return parent
	 * case 2: sibling without children -> return sibling
	 * case 3: sibling with children -> return rightmost child or child of child, etc. 
	 */
	protected Identifier getNextId(Identifier id) throws XQueryException {
		// Walks in reverse document order. Ancestors of the context node are stepped through but
		// never returned, because the preceding axis excludes them.
		while (true) {
			// case 1: no more siblings -> return parent
			Identifier prev = m_dataSource.getPreviousSibling(id);
			if (prev == null) {
				Identifier parent = m_dataSource.getParent(id);
				if (parent == null) {
					// parent is end of traversal
					return null;
				} else if (m_ancestors.contains(parent)) {
					// continue with parent in outer loop
					id = parent;
					// An ancestor is not returned, but its own previous siblings still need a
					// visit, so the walk continues from it.
					continue;
				} else {
					return parent;
				}
			}

			// go inside node found and pick the descendant
			// that is furthest down and to the right
			// we start by going to the rightmost child
			id = prev;
			// Descend to the last node in document order inside prev, which is its deepest
			// rightmost descendant.
			while (true) {
				Identifier firstChild = m_dataSource.getFirstChild(id);
				if (firstChild == null)
					break;
				// if there are children, we check for the last sibling
				// of the first child
				id = getLastRightSiblingOrSelf(firstChild);
			}
			return id;
		}
	}
	
	/**
	 * If there is a right sibling then we return the node most to the
	 * right. 
	 */
	private Identifier getLastRightSiblingOrSelf(Identifier firstChild) throws XQueryException {
		Identifier id = firstChild;
		while (true) {
			Identifier next = m_dataSource.getNextSibling(id);
			if (next == null)
				break;
			id = next;
		}
		return id;
	}

	/**
	 * Collects all nodes between id and root, excluding id.
	 */
	private void collectAncestors(Identifier id) throws XQueryException {
		// store ancestors as we are going to skip them
		// go up as far as we can and store ancestors
		Identifier parent = m_dataSource.getParent(id);
		// Stores every ancestor up to the root, but not id itself. getNextId uses this set to skip
		// them.
		while (parent != null) {
			m_ancestors.add(parent);
			parent = m_dataSource.getParent(parent);
		}
	}
}
