package oracle.xml.xquery.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A Callback interface for printing a generic plan, given a concrete
 * implementation of the plan printer.
 */
public abstract class PlanGrapher {

	// the first inserted node becomes the root; attributes and edges
	// can only be added to nodes that have already been inserted

	// first inserted node, printed by close()
	protected Node m_root = null;

	// inserted nodes, looked up by name for attributes and edges
	protected Map m_nodes = new HashMap(); // String -> Node;

	// output buffer
	protected StringBuilder m_sb;

	// for pretty printing
	protected int m_indentationLevel;

	/**
	 * start() runs inside this constructor, before any subclass fields are initialised, so
	 * overrides may only use the inherited fields such as m_sb.
	 */
	public PlanGrapher(StringBuilder sb) {
		m_sb = sb;
		start();
	}

	// appends the header of the output
	protected abstract void start();

	/**
	 * Throws NullPointerException if no node was ever inserted, since m_root is still null.
	 */
	public void close() {
		// append graph to the string representation
		m_root.appendToStringBuilder();

		finish();
	}

	public String toString() {
		return m_sb.toString();
	}

	// a newly inserted nodes must not have already been inserted
	public void node(String name) {
		// The node is built before the duplicate check, so a rejected name still costs one newNode
		// call.
		Node n = newNode(name);
		if (m_nodes.containsKey(name)) {
			throw new Error("duplicate node '" + name + "'");
		}
		m_nodes.put(name, n);
		if (m_root == null) {
			m_root = n;
		}
	}

	public boolean hasNode(String name) {
		return m_nodes.containsKey(name);
	}

	// unlike the above, specified node name must already exist
	public void attribute(String nodeName, 
			String attributeName, String value) {

		// Attributes and edges may only be attached after node(nodeName) has been called.
		if (!m_nodes.containsKey(nodeName)) {
			throw new Error("no node '" + nodeName + "' for attribute " +
					"'" + attributeName + "'");
		}
		
		// add attribute to Node
		((Node)m_nodes.get(nodeName)).attributes.add(
				newAttribute(attributeName, value));
	}
	
	/**
	 * The target is not checked here; an empty-color edge whose target was never inserted fails
	 * only at print time.
	 */
	public void edge(String nodeName, String target, String label, String color) {
		
		if (!m_nodes.containsKey(nodeName)) {
			throw new Error("no node '" + nodeName + "' for edge " +
					"'" + label + "'");
		}

		// add edge to Node
		((Node)m_nodes.get(nodeName)).edges.add(
				newEdge(target, label, color));
	}

	// appends the trailer of the output
	protected abstract void finish();

	// output line starting point
	// appends the indentation for the current level
	protected abstract void indent();

	protected abstract Node newNode(String name);

	protected abstract Attribute newAttribute(String name, String value);

	protected abstract Edge newEdge(String target, String label, String color);

	abstract class Node {

		String name;
		List attributes; // Attribute
		List edges; // Edge;

		public Node(String name) {
			this.name = name;
			attributes = new ArrayList();
			edges = new ArrayList();
		}

		/**
		 * The order start, attributes, edges, finish fixes the output layout; every attribute is
		 * printed before any edge.
		 */
		public void appendToStringBuilder() {

			start();
			attributes();
			edges();
			finish();
		}

		protected abstract void start();
		protected abstract void finish();

		protected void attributes() {
			Iterator it = attributes.iterator();
			while (it.hasNext()) {
				Attribute a = (Attribute)it.next();
				a.appendToStringBuilder();
			}
		}

		protected void edges() {
			Iterator it = edges.iterator();
			while (it.hasNext()) {
				Edge e = (Edge)it.next();
				e.appendToStringBuilder();
			}
		}
	}

	abstract class Attribute {

		String name;
		String value;

		public Attribute(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public abstract void appendToStringBuilder();
	}

	abstract class Edge {

		String target;
		String label;
		String color;

		public Edge(String target, String label, String color) {
			this.target = target;
			this.label = label;
			this.color = color;
		}

		public void appendToStringBuilder() {

			// an empty color marks an ordinary edge whose target is printed inline
			if (color.equals("")) {
				hardEdgeStart();
				// The target is looked up only at print time, so it may be inserted after this
				// edge is added. A missing target gives a NullPointerException, and a cycle of
				// empty-color edges recurses without end.
				Node n = (Node)m_nodes.get(target);
				n.appendToStringBuilder();
				hardEdgeFinish();
			}
			else if (color.equals("tomato") || color.equals("green")) {
				softEdge();
			}
			else {
				throw new Error("illegal edge color '" + color + "'");
			}
		}

		protected abstract void hardEdgeStart();
		protected abstract void hardEdgeFinish();
		protected abstract void softEdge();
	}
}
