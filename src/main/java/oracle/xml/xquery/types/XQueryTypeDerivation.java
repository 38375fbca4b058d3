/*
 * A type specifier for content derived from a base type, either by extension or by restriction,
 * together with an auxiliary content type and a mixed flag. Both of() and the constructor go
 * through setBaseType, which keeps at most one of the two base fields set. For a restriction,
 * determineAuxType may replace an empty-sequence aux type with the base's simple effective type.
 * effectiveType, toString and toXMLSchema each branch on whichever base is set. visit rebuilds a
 * restriction-form derivation when a visitor produces new content.
 */
package oracle.xml.xquery.types;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;

public final class XQueryTypeDerivation extends XQueryTypeSpecifier {
	/**
	 * setBaseType keeps extension and restriction mutually exclusive by nulling the other one, and
	 * both may be null; m_auxType is non-null once construction finishes.
	 */
	private XQueryType m_extensionType;
	private XQueryType m_restrictionType;
	private XQueryType m_auxType;
	private final boolean m_isMixed;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o == null) {
			return false;
		}
		// This check runs before the class check, so any object equal to NONE matches when any one
		// of the three component types is NONE.
		if (o.equals(XQueryType.NONE)
				&& (XQueryType.NONE.equals(m_extensionType) || XQueryType.NONE
						.equals(m_restrictionType) || XQueryType.NONE.equals(m_auxType))) {
			return true;
		}
		if (o.getClass() != getClass()) {
			return false;
		}
		XQueryTypeDerivation e = (XQueryTypeDerivation) o;
		// The base types are compared null-safely, but m_auxType is compared directly because the
		// constructor rejects a null aux type.
		return (m_extensionType == null && e.m_extensionType == null || (m_extensionType != null && m_extensionType
				.equals(e.m_extensionType)))
				&& (m_restrictionType == null && e.m_restrictionType == null || (m_restrictionType != null && m_restrictionType
						.equals(e.m_restrictionType)))
				&& m_auxType.equals(e.m_auxType) && m_isMixed == e.m_isMixed;
	}

	public boolean isMixed() {
		return m_isMixed;
	}

	public static XQueryTypeDerivation of(XQueryType t, boolean extension,
			XQueryType auxType, boolean mixed) {
		// The aux-type adjustment applies only to restrictions that have a base type; extensions
		// keep auxType exactly as passed.
		if (!extension && t != null) {
			auxType = determineAuxType(t, auxType);
		}
		return new XQueryTypeDerivation(t, extension, auxType, mixed);
	}

	/**
	 * Switching to extension leaves m_auxType untouched. During construction m_auxType is still
	 * null, so determineAuxType returns null here and the constructor's later assignment
	 * overwrites it; of() therefore applies the adjustment before constructing.
	 */
	public void setBaseType(XQueryType t, boolean extension) {
		if (extension) {
			m_extensionType = t;
			m_restrictionType = null;
		} else {
			m_extensionType = null;
			m_restrictionType = t;
			if (t != null) {
				m_auxType = determineAuxType(t, m_auxType);
			}
		}
	}

	@Override
	public String toString() {
		String t = null;
		if (m_extensionType != null) {
			QNameToken name = m_extensionType.bestName();
			t = name == null ? m_extensionType.toString(false)
					: name.canonicalString();
		} else if (m_restrictionType != null) {
			QNameToken name = m_restrictionType.bestName();
			t = name == null ? m_restrictionType.toString(false) : name
					.canonicalString();
		}
		// With an extension base named N that is not mixed, this gives "extends N { A }", where A
		// is the aux type text. With no base, the result starts with a space: " { A }".
		return (m_extensionType != null ? "extends " + t : 
			(m_restrictionType != null ? "restricts " + t : ""))
				+ " " + (m_isMixed ? "mixed " : "") 
				+ "{ " + m_auxType.toString(false) + " }";
	}

	@Override
	boolean clearToString() {
		// Both operands are evaluated before the OR, so the aux type is cleared even when the base
		// type reports true.
		XQueryType t = derivationType();
		boolean t1 = t == null ? false : t.hack_clearToString();
		boolean t2 = m_auxType.hack_clearToString();
		return t1 || t2;
	}

	XQueryType derivationType() {
		return m_extensionType != null ? m_extensionType : m_restrictionType;
	}

	@Override
	XQueryType effectiveType() {
		// Extension content is the base's effective content followed by the aux content. A
		// restriction, or no base at all, yields the aux type alone.
		return m_extensionType != null ? XQueryType.sequenceOf(
				m_extensionType.effectiveType(), m_auxType) : m_auxType;
	}

	XQueryType extensionType() {
		return m_extensionType;
	}

	XQueryType restrictionType() {
		return m_restrictionType;
	}

	@Override
	void toXMLSchema(XMLSchemaGenerator g) throws XQueryException {
		// extopen means two elements were opened (the content wrapper plus extension or
		// restriction) and need two closes; sequenceopen means a single sequence element was
		// opened.
		boolean extopen = false;
		boolean sequenceopen = false;
		if (m_extensionType != null) {
			addContentTypeElement(g, m_extensionType);
			g.addBeginElement(XMLSchemaGenerator.EXTENSION_ELEMENT, 0);
			g.addAttribute(XMLSchemaGenerator.BASE_ATTRIBUTE, m_extensionType
					.schemaName());
			extopen = true;
		} else if (m_restrictionType == null
				|| m_restrictionType.equals(XQueryType.ANYTYPE)) {
			sequenceopen = g.addSequence(m_auxType.asTree());
		} else {
			addContentTypeElement(g, m_restrictionType);
			g.addBeginElement(XMLSchemaGenerator.RESTRICTION_ELEMENT, 0);
			g.addAttribute(XMLSchemaGenerator.BASE_ATTRIBUTE, m_restrictionType
					.schemaName());
			extopen = true;
		}
		// Every branch writes the aux content here, inside whatever wrappers were opened above.
		m_auxType.asTree().toXMLSchema(g, 16);
		if (extopen) {
			g.addEndElement();
			g.addEndElement();
		} else if (sequenceopen) {
			g.addEndElement();
		}
	}

	@Override
	XQueryTypeSpecifier visit(XQueryTypeNode.Visitor v, int flags) {
		// The traversal covers the effective type, which for an extension already includes the
		// base's content.
		XQueryTypeNode eff_t = effectiveType().asTree();
		XQueryTypeNode newcontent = eff_t.visit(v, flags);
		if (v.stop())
			return this;

		if (v.create() && newcontent != eff_t) {
			// For an extension the base is dropped, because the new content already contains it.
			// For a restriction the base is kept. Passing false selects restriction form, so of()
			// may apply determineAuxType to the rebuilt content.
			return of(m_extensionType != null ? null : m_restrictionType, false,
					XQueryType.of(newcontent, eff_t.isLossy(), m_auxType.cache()), m_isMixed);
		}
		return this;
	}

	private XQueryTypeDerivation(XQueryType t, boolean extension,
			XQueryType auxType, boolean mixed) {
		setBaseType(t, extension);
		// The null check comes after setBaseType, so a base type is stored before an
		// IllegalArgumentException can be thrown.
		if (auxType == null)
			throw new IllegalArgumentException();
		m_auxType = auxType;
		m_isMixed = mixed;
	}

	private void addContentTypeElement(XMLSchemaGenerator g, XQueryType t) {
		// A de facto simple base gets simpleContent; only the complexContent wrapper carries the
		// mixed attribute.
		if (t.isDefactoSimple()) {
			g.addBeginElement(XMLSchemaGenerator.SIMPLECONTENT_ELEMENT, 0);
		} else {
			g.addBeginElement(XMLSchemaGenerator.COMPLEXCONTENT_ELEMENT, 0);
			if (m_isMixed) {
				g.addBooleanAttribute(XMLSchemaGenerator.MIXED_ATTRIBUTE);
			}
		}
	}

	private static XQueryType determineAuxType(XQueryType t, XQueryType auxType) {
		// If the base's effective type is simple and auxType is the EMPTY_SEQ instance (an
		// identity test), the result is the base's effective type; otherwise auxType is returned
		// unchanged.
		if (t.effectiveType().isSimple() && auxType == XQueryType.EMPTY_SEQ) {
			return t.effectiveType();
		}
		return auxType;
	}
}
