/*
 * Prints the plan tree collected by PlanGrapher as indented parenthesized text, two spaces per
 * level. A node prints "( name", its attributes as name = "value" lines and its edges, then ")"; a
 * hard edge prints "label :" and nests the target node one level deeper, while a soft edge prints
 * label and target on one line. Each opening step raises the shared m_indentationLevel and its
 * matching closing step lowers it.
 */
package oracle.xml.xquery.util;

public class SimplePlanGrapher extends PlanGrapher implements Grapher {

    public SimplePlanGrapher() {
        super(new StringBuilder());
    }

	public SimplePlanGrapher(StringBuilder sb) {
		super(sb);
	}

	protected void start() {
		// The leading newline lets the first indent() pass its check that the buffer ends with a
		// newline, and keeps charAt from reading index -1 on an empty buffer.
		m_sb.append('\n');
	}

	protected void finish() {
		m_sb.append("\n");
	}

	// output line starting point
	// appends two spaces per indentation level
	protected void indent() {
		if (m_sb.charAt(m_sb.length() - 1) != '\n') {
			throw new Error("no newline before indentation");
		}
		for (int i = 0; i < m_indentationLevel; ++i) {
			m_sb.append("  ");
		}
	}

	protected PlanGrapher.Node newNode(String name) {
		return new Node(name);
	}

	protected PlanGrapher.Attribute newAttribute(String name, String value) {
		return new Attribute(name, value);
	}

	protected PlanGrapher.Edge newEdge(String target, String label, String color) {
		return new Edge(target, label, color);
	}

	class Node extends PlanGrapher.Node {

		public Node(String name) {
			super(name);
		}

		protected void start() {

			indent();
			m_sb.append("( ").append(name).append("\n");
			++m_indentationLevel;
		}

		protected void finish() {

			--m_indentationLevel;
			indent();
			m_sb.append(")\n");
		}
	}

	class Attribute extends PlanGrapher.Attribute {

		public Attribute(String name, String value) {
			super(name, value);
		}

		public void appendToStringBuilder() {
			indent();
			m_sb.append(name).append(" = \"").append(value).append("\"\n");
		}
	}
	
	class Edge extends PlanGrapher.Edge {

		public Edge(String target, String label, String color) {
			super(target, label, color);
		}

		protected void hardEdgeStart() {
			indent();
			m_sb.append(label).append(" : \n");
			// hardEdgeFinish only undoes this increase, because the nested node already printed
			// its own closing line.
			++m_indentationLevel;
		}

		protected void hardEdgeFinish() {
			--m_indentationLevel;
		}

		protected void softEdge() {
			indent();
			m_sb.append(label).append(' ').append(target).append('\n');
		}
	}
}
