/*
 * Prints the plan tree collected by PlanGrapher as an XML document with an XqrlPlan root element.
 * Each node becomes an operator element whose attributes are child elements named after the
 * attribute. A hard edge becomes a producer element wrapping the target operator, and a soft edge
 * becomes a variable element holding the target name.
 */
package oracle.xml.xquery.util;

public class XmlPlanGrapher extends PlanGrapher implements Grapher {

	public XmlPlanGrapher(StringBuilder sb) {
		super(sb);
	}

	protected void start() {

		m_sb.append("<?xml version=\"1.0\"?>\n");
		m_sb.append("<XqrlPlan>\n");
		// Indenting here positions the root operator, since Node.start never indents itself;
		// nested operators open on the producer's line instead.
		++m_indentationLevel;
		indent();
	}

	protected void finish() {

		m_sb.append("\n</XqrlPlan>");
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

			m_sb.append("<operator name=\"" + name + "\">\n");
			++m_indentationLevel;
		}

		protected void finish() {

			--m_indentationLevel;
			indent();
			// No newline here: a following </producer> closes on the same line, and finish()
			// supplies the newline before </XqrlPlan>.
			m_sb.append("</operator>");
		}
	}

	class Attribute extends PlanGrapher.Attribute {

		public Attribute(String name, String value) {
			super(name, value);
		}

		public void appendToStringBuilder() {
			indent();
			m_sb.append('<').append(name).append('>');
			m_sb.append(value);
			m_sb.append("</").append(name).append(">\n");
		}
	}

	class Edge extends PlanGrapher.Edge {

		public Edge(String target, String label, String color) {
			super(target, label, color);
		}

		protected void hardEdgeStart() {
			indent();
			m_sb.append("<producer name=\"").append(label).append("\">");
		}

		protected void hardEdgeFinish() {
			m_sb.append("</producer>\n");
		}

		protected void softEdge() {
			indent();
			m_sb.append("<variable name=\"").append(label).append("\">");
			m_sb.append(target);
			m_sb.append("</variable>\n");
		}
	}
}
