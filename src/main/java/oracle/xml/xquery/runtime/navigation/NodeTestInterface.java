package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.compiler.NodeTest;

/**
 * Implemented by navigation iterators that can filter their output by a node test.
 */
public interface NodeTestInterface {
	/**
	 * Attached this node test to this compareIterator. If set, only
	 * the results that qualify under this node test will be returned.
	 */
	public void setNodeTest(NodeTest nodeTest);
}
