/*
 * Works out what the child axis yields for a type tree. The level argument counts the element
 * boundaries already crossed. At level 0 or below, an element is opened into its content, while
 * below that, nested elements, attributes and simple types are kept whole. Complex and element
 * types that are being expanded are tracked in a shared set, so reaching a recursive type again
 * returns null instead of looping.
 */
package oracle.xml.xquery.types;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class ChildAxisTypeVisitor
		extends XQueryTypeNode.Visitor
{


	public boolean create()
	{
		return true;
	}

	public XQueryTypeNode visit(XQueryTypeNode t, final int level)
	{
		switch (t.kind()) {
			case XQueryTypeNode.Kind.NONE:
			case XQueryTypeNode.Kind.EMPTY_SEQ: {
				return t;
			}
			case XQueryTypeNode.Kind.ATOMIC:
			case XQueryTypeNode.Kind.SIMPLE: {
				// At the top level an atomic or simple type stands for text content, so TEXT is
				// returned; inside an element's content the type is kept as is.
				return level > 1 ? t : XQueryTypeNode.TEXT;
			}

			case XQueryTypeNode.Kind.COMPLEX: {
				XQueryTypeNode rc = null;
				if (m_seen == null)
					m_seen = new HashSet();

				// The type is kept in m_seen only while its content is visited, so a complex type
				// met again inside itself yields null.
				if (m_seen.add(t)) {
					rc = t.childNode().visit(this, level);
					m_seen.remove(t);
				}
				return rc;
			}

			case XQueryTypeNode.Kind.ATTRIBUTE: {
				return level > 1 ? t : null;
			}

			case XQueryTypeNode.Kind.DOCUMENT: {
				return t.childNode();
			}

			case XQueryTypeNode.Kind.ELEMENT:
			{
				XQueryTypeNode rc = null;
				XQueryTypeElementNode el = (XQueryTypeElementNode) t;
				if (m_seen == null)
					m_seen = new HashSet();

				// For a top-level element with substitution group members, each member of the
				// effective group has its content visited one level deeper, and the results are
				// joined into one alternative.
				if ((el.substitutionGroupMembers() != null) && (level <= 0)) {

					Iterator it = el.effectiveGroup().iterator();
					while (it.hasNext()) {
						XQueryTypeNode nn = (XQueryTypeNode)it.next();
						m_seen.add(nn);
						rc = XQueryTypeAltNode.of(rc, nn.childNode().visit(this, level + 1));
						m_seen.remove(nn);
					}
				}
				else if ((level == 0) || m_seen.add(t)) {
						// Below the top level an element child is kept whole; at level 0 its
						// content is visited one level deeper, and an element already being
						// expanded yields null.
						rc = level > 0 ? t : t.childNode().visit(this, level + 1);
						m_seen.remove(t);
				}
				return rc;
			}

			default: {
				if (t instanceof XQueryTypeNonLeafNode)
					return t;

				return level > 0 ? t : null;
			}
		}
	}

	// nodes currently being expanded, to stop recursion on recursive types
	private Set m_seen;

}

/* __EOF__ */
