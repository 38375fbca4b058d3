package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Parent returns parent node of input (no transitive closure)
 * 
 */
public final class Parent extends Ancestor {

	/**
	 * It relies on Ancestor, with returnOne limiting the result to the direct parent.
	 */
	public Parent(Context staticContext, Context dynamicContext, TokenIterator[] subIters) {
		super(staticContext, dynamicContext, subIters);
	}
	
	/**
	 * 
	 * @return true, returns 1 parent only
	 */
	protected boolean returnOne() {
		// Makes Ancestor stop after the first step upward.
		return true; 
	}

}
