package oracle.xml.xquery.types;

import java.util.HashSet;
import java.util.Set;

/**
 * Maps a type to the type of its attribute axis: the attributes in the content of its elements.
 * Other items have no attributes; a recursive type is expanded once along a path.
 */
public final class AttributeAxisTypeVisitor extends XQueryTypeNode.Visitor
{
	public boolean create()
	{
		return true;
	}

	/** True when an element type was met, whose attributes may include xsi attributes. */
	public boolean seenElement()
	{
		return m_seenElement;
	}

	public XQueryTypeNode visit(XQueryTypeNode t, final int level)
	{
		switch (t.kind()) {
			case XQueryTypeNode.Kind.NONE:
			case XQueryTypeNode.Kind.EMPTY_SEQ:
				return t;

			case XQueryTypeNode.Kind.ELEMENT:
				// Only the attributes of the outermost element count; those of elements nested in
				// its content belong to other nodes.
				if (level > 0)
					return null;
				m_seenElement = true;
				// Level 1 marks the content of the element, where attribute types are kept.
				return expand(t, level + 1);

			case XQueryTypeNode.Kind.COMPLEX:
				return expand(t, level);

			case XQueryTypeNode.Kind.ATTRIBUTE:
				// An attribute outside any element content is not on the attribute axis.
				return level > 0 ? t : null;

			default:
				if (t instanceof XQueryTypeNonLeafNode)
					return t;
				return null;
		}
	}

	// the attribute type of the content of t, null when t is already being expanded
	private XQueryTypeNode expand(XQueryTypeNode t, int level)
	{
		// A type already being expanded along this path is cut off, which ends the recursion.
		if (!m_expanding.add(t))
			return null;
		try {
			return t.childNode().visit(this, level);
		} finally {
			// Removed again even on failure, so the same type can be expanded along another path.
			m_expanding.remove(t);
		}
	}

	private final Set<XQueryTypeNode> m_expanding = new HashSet<XQueryTypeNode>();
	private boolean m_seenElement;
}
