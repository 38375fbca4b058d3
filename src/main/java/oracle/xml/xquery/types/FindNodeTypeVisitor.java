/*
 * Searches a type tree for a node equal to the sought one, stopping at the first match. Reaching a
 * star, sequence or shuffle node also stops the search. found() reports the result, and
 * setSoughtNode resets both flags so the visitor can be reused.
 */
package oracle.xml.xquery.types;

public final class FindNodeTypeVisitor
		extends XQueryTypeNode.Visitor
{
	public FindNodeTypeVisitor(XQueryTypeNode soughtNode)
	{
		setSoughtNode(soughtNode);
	}

	public boolean found()
	{
		return m_found;
	}

	public void setSoughtNode(XQueryTypeNode soughtNode)
	{
		m_found = false;
		m_soughtNode = soughtNode;
		m_stop = false;
	}

	public boolean stop()
	{
		return m_stop;
	}

	public XQueryTypeNode visit(XQueryTypeNode t, final int phase)
	{
		switch (t.kind()) {
			case XQueryTypeNode.Kind.STAR:
			case XQueryTypeNode.Kind.SEQ:
			case XQueryTypeNode.Kind.SHUFFLE: {
				// These kinds end the search without a match, so found() stays false unless a
				// match came before.
				m_stop = true;
			}
			break;

			default:
				if (t.equals(m_soughtNode)) {
					m_stop = true;
					m_found = true;
				}
		}

		return t;
	}

	private boolean m_found;
	private XQueryTypeNode m_soughtNode;
	private boolean m_stop;

}

/* __EOF__ */
