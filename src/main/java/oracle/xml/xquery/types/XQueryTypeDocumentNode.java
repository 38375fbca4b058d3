/*
 * A document-node type whose content is an XQueryType. of() collapses empty or NONE content into
 * that type's own tree and rejects content that is not a subtype of DOCUMENT_CONTENT. Equality,
 * hashing, subtyping and intersection all defer to the content type. childNode surrounds the
 * content with any number of processing instructions and comments.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;

public final class XQueryTypeDocumentNode extends XQueryTypeNodeNode {
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		XQueryTypeDocumentNode t = (XQueryTypeDocumentNode) o;
		return m_content.equals(t.m_content);
	}

	@Override
	public int hashCode() {
		if (m_hashCode == 0) {
			// The hash is computed lazily; 0 means not yet computed, so a hash that really is 0 is
			// recomputed on each call.
			m_hashCode = super.hashCode() ^ (m_content.hashCode() + 1);
		}
		return m_hashCode;
	}

	@Override
	public short kind() {
		return XQueryTypeNode.Kind.DOCUMENT;
	}

	public static XQueryTypeNode of(XQueryType c) throws XQueryException {
		if (c == null) {
			throw new IllegalArgumentException();
		}
		// For example, a document node with () content yields the empty-sequence tree rather than
		// a document node.
		if (c.equals(XQueryType.EMPTY_SEQ) || c.equals(XQueryType.NONE)) {
			return c.asTree();
		}
		if (!c.isSubtypeOf(XQueryType.DOCUMENT_CONTENT)) {
			throw XQueryDynamicException.BAD_DOC_NODE_CONTENT.create();
		}
		return new XQueryTypeDocumentNode(c);
	}

	XQueryTypeDocumentNode(XQueryType c) {
		m_content = c;
		m_hashCode = 0;
	}

	/**
	 * Replaces the content in place; equals, subtyping, intersection and toString then use the new
	 * content.
	 */
	void backpatchContentType(XQueryType c) {
		m_content = c;
	}

	@Override
	XQueryTypeNode childNode() {
		// Child sequence: any number of PI or comment nodes, then the content tree, then any
		// number of PI or comment nodes again.
		return XQueryTypeSeqNode.of(XQueryTypeSeqNode.of(
				m_childPartialResult, m_content.asTree()),
				m_childPartialResult);
	}

	@Override
	boolean clearToString() {
		if (super.clearToString()) {
			m_content.hack_clearToString();
			return true;
		}
		return false;
	}

	public XQueryType content() {
		return m_content;
	}

	@Override
	boolean isSubtypeOf(XQueryTypeNode t) {
		if (super.isSubtypeOf(t)) {
			return true;
		}
		if (!(t instanceof XQueryTypeDocumentNode)) {
			return false;
		}
		XQueryTypeDocumentNode d2 = (XQueryTypeDocumentNode) t;
		return m_content.isSubtypeOf(d2.m_content);
	}

	@Override
	XQueryTypeNode intersectNode(XQueryTypeNode t) {
		XQueryTypeNode s = super.intersectNode(t);
		if (s != null) {
			return s;
		}
		if (t.kind() != XQueryTypeNode.Kind.DOCUMENT) {
			return null;
		}
		XQueryTypeDocumentNode t2 = (XQueryTypeDocumentNode) t;
		// Two document nodes intersect to a document node of their content intersection. A NONE
		// intersection returns null, the same "no intersection" signal the superclass uses.
		XQueryType c = m_content.intersect(t2.m_content);
		if (XQueryType.NONE.equals(c)) {
			return null;
		}
		return new XQueryTypeDocumentNode(c);
	}

	@Override
	String toString(boolean wildcardSpecial) {
		return m_toString != null ? m_toString : "document { "
				+ m_content.toString(wildcardSpecial) + " }";
	}

	@Override
	public XQueryTypeNode effectiveTypeNode() {
		return m_content.asTree();
	}

	private static final XQueryTypeNode m_childPartialResult = 
		XQueryTypeStarNode.of(XQueryTypeAltNode.of(ANYPI, COMMENT));

	private transient int m_hashCode;
	private XQueryType m_content;
}
