/*
 * An element-node type built from a name test, a nillable flag, a content specifier and optional
 * substitution-group member types. The members widen matching. An element is a subtype of a target
 * if it matches the target directly or matches any of the target's members. Intersection
 * alternates the pairwise intersections of both sides' groups. toXMLSchema writes an element
 * declaration, either referring to a named type or writing an inline simpleType or complexType.
 */
package oracle.xml.xquery.types;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.util.Pair;

public final class XQueryTypeElementNode extends XQueryTypeElementOrAttributeNode {
	@Override
	public boolean equals(Object o) {
		// super.equals returns false unless o has exactly this class, so the cast cannot fail.
		if (!super.equals(o)) {
			return false;
		}
		XQueryTypeElementNode e = (XQueryTypeElementNode) o;
		return m_isNillable == e.m_isNillable
				&& Pair.nullEquals(m_substitutionGroupMembers,
						e.m_substitutionGroupMembers);
	}

	public boolean isNillable() {
		return m_isNillable;
	}

	@Override
	public short kind() {
		return XQueryTypeNode.Kind.ELEMENT;
	}

	public static XQueryTypeNode of(NameTest name, boolean global,
			boolean isNillable, XQueryTypeSpecifier specifier,
			List<XQueryType> groupMembers) {
		// A NONE specifier yields the shared NONE node instead of an element.
		if (specifier.equals(XQueryType.NONE)) {
			return NONE;
		}
		return new XQueryTypeElementNode(name, global, isNillable, specifier,
				groupMembers);
	}

	public List<XQueryType> substitutionGroupMembers() {
		return m_substitutionGroupMembers;
	}

	@Override
	public XQueryTypeNode visit(Visitor v, int flags) {
		XQueryTypeNode res = v.visit(this, flags);
		if (v.stop() || !v.recurseBegin(this)) {
			return res;
		}
		XQueryTypeSpecifier st = m_specifier.visit(v, flags + 1);
		v.recurseEnd(this);
		if (v.stop()) {
			return this;
		}
		if (v.create() && st != m_specifier) {
			// The rebuilt element keeps name, global and nillable, but it has no
			// substitution-group members.
			return of(m_name, m_isGlobal, m_isNillable, st, null);
		}
		return this;
	}

	XQueryTypeElementNode(NameTest name, boolean global, boolean isNillable,
			XQueryTypeSpecifier specifier, List<XQueryType> groupMembers) {
		super(name, global, specifier);
		m_isNillable = isNillable;
		m_substitutionGroupMembers = groupMembers;
	}

	@Override
	XQueryTypeNode childNode() {
		return effectiveTypeNode();
	}

	@Override
	boolean clearToString() {
		if (super.clearToString()) {
			if (m_substitutionGroupMembers != null) {
				for (XQueryType t : m_substitutionGroupMembers) {
					t.hack_clearToString();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	XQueryTypeNode intersectNode(XQueryTypeNode t) {
		XQueryTypeNode res = super.intersectNode(t);
		if (res != null) {
			return res;
		}
		switch (t.kind()) {
		case XQueryTypeNode.Kind.COMPLEX:
			XQueryType t1 = ((XQueryTypeComplexNode) t).effectiveType();
			// Against a complex node, this element is wrapped in an XQueryType and intersected at
			// the type level with that node's effective type.
			return XQueryType.of(this, t1.cache()).intersect(t1).asTree();
		case XQueryTypeNode.Kind.ELEMENT:
			return itersectNode(this, (XQueryTypeElementNode) t);
		default:
			return null;
		}
	}

	private XQueryTypeNode itersectNode(XQueryTypeElementNode t1,
			XQueryTypeElementNode t2) {
		// The direct intersection of the two elements is the whole answer when neither side has
		// substitution-group members.
		XQueryTypeNode res = intersectElementNodes(t1, t2);
		if (t1.m_substitutionGroupMembers == null
				&& t2.m_substitutionGroupMembers == null) {
			return res;
		}
		List<XQueryTypeNode> e1 = t1.effectiveGroup();
		List<XQueryTypeNode> e2 = t2.effectiveGroup();
		// Each pair from the two groups is intersected and added as an alternative, except the
		// direct pair already computed. For example, with t1 having members [A] and t2 having
		// none, the groups are [t1, A] and [t2], so the result is alt(t1∩t2, A∩t2).
		for (XQueryTypeNode i1 : e1) {
			for (XQueryTypeNode i2 : e2) {
				if (i1 == t1 && i2 == t2) {
					continue;
				}
				res = XQueryTypeAltNode.of(res, i1.intersectNode(i2));
			}
		}
		return res;
	}

	public List<XQueryTypeNode> effectiveGroup() {
		List<XQueryTypeNode> n = new ArrayList<XQueryTypeNode>();
		n.add(this);
		if (m_substitutionGroupMembers != null) {
			for (XQueryType i : m_substitutionGroupMembers) {
				n.add((XQueryTypeNode) i.asTree());
			}
		}
		return n;
	}

	private XQueryTypeNode intersectElementNodes(XQueryTypeElementNode t1,
			XQueryTypeElementNode t2) {
		NameTest name = t1.m_name.intersect(t2.m_name);
		if (name == null) {
			return null;
		}
		XQueryTypeSpecifier contentType = t1.m_specifier
				.intersect(t2.m_specifier);
		if (contentType == null) {
			return null;
		}
		// An empty name or specifier intersection gives null. The result is nillable only when
		// both inputs are, and it takes its global flag from t1.
		return of(name, t1.m_isGlobal, t1.m_isNillable && t2.m_isNillable,
				contentType, null);
	}

	@Override
	boolean isSubtypeOf(XQueryTypeNode t) {
		if (super.isSubtypeOf(t)) {
			return true;
		}
		if (t == ANYELEMENT) {
			return true;
		}
		if (!(t instanceof XQueryTypeElementNode)) {
			return false;
		}
		XQueryTypeElementNode e = (XQueryTypeElementNode) t;
		// A direct match needs three things: the target is nillable if this element is, this name
		// is a subname of the target's, and this specifier is a subtype of the target's. If any
		// fails, this element still qualifies by being a subtype of any substitution member of the
		// target.
		if (m_isNillable && !e.m_isNillable || !m_name.isSubnameOf(e.m_name)
				|| !m_specifier.isSubtypeOf(e.m_specifier)) {
			if (e.m_substitutionGroupMembers == null) {
				return false;
			}
			for (Iterator<XQueryType> i = e.m_substitutionGroupMembers
					.iterator(); i.hasNext();) {
				t = i.next().asTree();
				if (isSubtypeOf(t)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	XQueryTypeNode parentNode() {
		return m_parent;
	}

	@Override
	String toString(boolean wildcardSpecial) {
		if (m_toString != null) {
			return m_toString;
		}
		return "element" + (m_name != null ? " " + m_name.toString() : "")
				+ (m_isNillable ? " nillable" : "")
				+ (m_specifier != null ? " " + m_specifier.toString() : "");
	}

	@Override
	void toXMLSchema(XMLSchemaGenerator g, int flags) throws XQueryException {
		g.addBeginElement(XMLSchemaGenerator.ELEMENT_ELEMENT, flags);
		g.addNameAttribute(m_name.asQName());
		if (m_isNillable) {
			g.addBooleanAttribute(XMLSchemaGenerator.NILLABLE_ATTRIBUTE);
		}
		XQueryTypeNode t = effectiveTypeNode();
		// Optional wrappers are unwrapped one at a time, and each unwrap adds the nillable
		// attribute unless the element is already nillable. The loop ends at the first named type,
		// writing it as the type attribute and closing the element, or when nothing more can be
		// unwrapped.
		for (;;) {
			QNameToken n = t.getName();
			if (n != null) {
				g.addTypeAttribute(n);
				g.addEndElement();
				return;
			}
			XQueryTypeNode t1 = t.questionTypeNode();
			if (t1 == null) {
				break;
			}
			t = t1;
			if (!m_isNillable) {
				g
						.addBooleanAttribute(XMLSchemaGenerator.NILLABLE_ATTRIBUTE);
			}
		}
		boolean isSimple;
		// The type is written as simple if the owner type is simple, or if
		// XMLSchemaSimpleTypeVisitor walks the content without stopping.
		XQueryType c = ownerType();
		if (c != null && c.isSimple()) {
			isSimple = true;
		} else {
			XMLSchemaSimpleTypeVisitor v = new XMLSchemaSimpleTypeVisitor();
			t.visit(v);
			isSimple = !v.stop();
		}
		g.addBeginElement(
				isSimple ? XMLSchemaGenerator.SIMPLETYPE_ELEMENT
						: XMLSchemaGenerator.COMPLEXTYPE_ELEMENT, 0);
		// Closing order is the optional sequence, then the simpleType or complexType, then the
		// element itself.
		boolean addSequence = g.addSequence(t);
		t.toXMLSchema(g, 16);
		if (addSequence) {
			g.addEndElement();
		}
		g.addEndElement();
		g.addEndElement();
	}

	private static final XQueryTypeNode m_parent;
	static {
		// An element's parent is any element, a document, or none (the empty sequence).
		XQueryTypeNode n1 = XQueryTypeAltNode.of(ANYELEMENT, DOCUMENT);
		m_parent = XQueryTypeAltNode.of(n1, EMPTY_SEQ);
	}

	private final boolean m_isNillable;
	private final List<XQueryType> m_substitutionGroupMembers;
}
