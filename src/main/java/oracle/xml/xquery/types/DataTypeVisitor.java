/*
 * Maps each node of a type tree to the atomic type of its typed value. Comments and processing
 * instructions become string; documents, text and namespaces become untypedAtomic; attributes
 * become their effective type. Elements depend on their content type. Element-only complex content
 * sets a flag, which isIlegalType reports and which also makes stop() true. The static helpers
 * pull atomic item types out of simple content: a list becomes its item type starred, and a union
 * becomes an alternative of its atomic members.
 */
package oracle.xml.xquery.types;

public final class DataTypeVisitor
		extends XQueryTypeNode.Visitor
{

	public DataTypeVisitor(XQueryTypeCache typeCache)
	{
		m_cache = typeCache;
	}

	public boolean create()
	{
		return true;
	}

	public boolean isIlegalType()
	{
		return m_illegalType;
	}

	public boolean stop()
	{
		return isIlegalType();
	}

	public XQueryTypeNode visit(XQueryTypeNode t, final int level)
	{
		switch (t.kind()) {
			case XQueryTypeNode.Kind.NONE:
			case XQueryTypeNode.Kind.EMPTY_SEQ:
			case XQueryTypeNode.Kind.ATOMIC:
			case XQueryTypeNode.Kind.STAR:
			case XQueryTypeNode.Kind.SEQ:
			case XQueryTypeNode.Kind.SHUFFLE: {
				return t;

			}
			// Tuple nodes have no typed value here and give null.
			case XQueryTypeNode.Kind.X_TUPLE : {
				return null;
			}

			case XQueryTypeNode.Kind.ATTRIBUTE : {
				return t.effectiveTypeNode();
			}


			case XQueryTypeNode.Kind.COMMENT:
			case XQueryTypeNode.Kind.PI: {
				return XQueryTypeNode.STRING;
			}
			case XQueryTypeNode.Kind.DOCUMENT:
			case XQueryTypeNode.Kind.NAMESPACE:
			case XQueryTypeNode.Kind.TEXT: {
				return XQueryTypeNode.UNTYPEDATOMIC;
			}

			case XQueryTypeNode.Kind.ELEMENT:
			{
				// Cases are tried in order: anyType gives anySimpleType, untyped gives
				// untypedAtomic, a simple type gives itself, and only then is complex content
				// examined.
				XQueryType xType = XQueryType.of(t.effectiveTypeNode(), m_cache);
				if (xType.equals(XQueryType.ANYTYPE))
					return XQueryTypeNode.ANYSIMPLETYPE;

				if (xType.equals(XQueryType.UNTYPED))
					return XQueryTypeNode.UNTYPEDATOMIC;

				if (xType.isSubtypeOf(XQueryType.ANYSIMPLETYPE))
					return xType.asTree();

				if (xType.isComplex()) {
					// Mixed content is checked before simple content, so a mixed type always gives
					// untypedAtomic.
					if (xType.isMixed())
						return XQueryTypeNode.UNTYPEDATOMIC;

					XQueryType typeContent = xType.simpleType();
					if (typeContent != null) {
						// If simple, produces one atomic value of from the
						// simpleType
						return extractSimpleContentType(typeContent.asTree());
					}

					// Content that is a subtype of attribute* followed by element+ is treated as
					// illegal: the flag set here stays set and makes stop() true, and NONE stands
					// in for the node.
					if (xType.effectiveType().isSubtypeOf(
							ILLEGAL_COMPLEX_TYPE_CONTENT)) {
						m_illegalType = true;
						return XQueryTypeNode.NONE;
					}

					// The remaining complex content, for example attributes only, gives the empty
					// sequence.
					return XQueryTypeNode.EMPTY_SEQ;
				}

				// Any other element type gives untypedAtomic.
				return XQueryTypeNode.UNTYPEDATOMIC;
			}
			default:
				// Every other kind is rebuilt from its prime type and its quantifier.
				return XQueryTypeNode.of(t.primeTypeNode(), t.quantifier());
		}
	}

	// static methods
	private static XQueryTypeNode extractSimpleContentType(XQueryTypeNode t)
	{
		// res starts as EMPTY_SEQ, so attribute nodes and unmatched kinds contribute nothing.
		XQueryTypeNode res = XQueryTypeNode.EMPTY_SEQ;
		switch (t.kind()) {
			case XQueryTypeNode.Kind.STAR:
				return unwrapListItem(t.starTypeNode());

			case XQueryTypeNode.Kind.ATOMIC:
				return t;

			case XQueryTypeNode.Kind.ALT:
				// An alternative whose question node is an attribute is an optional attribute
				// rather than a union, so it falls through to EMPTY_SEQ.
				if (!isOptionalAttributeNode(t))
					return unwrapUnionMember(t);
				break;

			case XQueryTypeNode.Kind.SEQ: {
				XQueryTypeSeqNode seq = (XQueryTypeSeqNode) t;
				// Content such as attributes followed by simple text is a sequence: the attribute
				// part gives EMPTY_SEQ, so the second part supplies the atomic type.
				res = extractSimpleContentType(seq.first());
				if (res == XQueryTypeNode.EMPTY_SEQ)
					res = extractSimpleContentType(seq.second());
			}
			break;

			case XQueryTypeNode.Kind.SIMPLE:
			{
				XQueryTypeSimpleNode st = (XQueryTypeSimpleNode) t;
				switch (st.getVariety()) {
					case ATOMIC:
						return st;

					case LIST:
						return unwrapListItem(st.effectiveTypeNode().starTypeNode());

					case UNION:
						return unwrapUnionMember(st.effectiveTypeNode());

					default : throw new IllegalStateException("Unexpected variety: " + st.getVariety() + " found in node: " + st);
				}
			}

			default:
				break;
		}

		return res;
	}

	// determine if node is an attribute node with the form attr?
	private static boolean isOptionalAttributeNode(XQueryTypeNode t)
	{
		XQueryTypeNode qt = t.questionTypeNode();
		if (qt == null)
			return false;

		return qt.kind() == XQueryTypeNode.Kind.ATTRIBUTE;
	}

	private static XQueryTypeNode unwrapListItem(XQueryTypeNode t)
	{
		switch (t.kind()) {
			case XQueryTypeNode.Kind.ATOMIC: {
				// A list of xs:int has item type xs:int, giving xs:int*.
				return XQueryTypeStarNode.of(t);
			}
			case XQueryTypeNode.Kind.SIMPLE: {
        XQueryTypeSimpleNode st = (XQueryTypeSimpleNode) t;
        switch(st.getVariety()) {
					case ATOMIC : {
        		return XQueryTypeStarNode.of(t);
        	}

        	case UNION : {
						// A union item type is first reduced to an alternative of its members,
						// then that alternative is flattened again before it is starred.
						t = unwrapUnionMember(st.effectiveTypeNode());
						t = unwrapAlt ((XQueryTypeAltNode)t);
        		return XQueryTypeStarNode.of(t);
        	}
				  default: throw new IllegalStateException("Unexpected variety: " + st.getVariety() + " found in node: " + st);
				}
			}
			case XQueryTypeNode.Kind.ALT: {
				t = unwrapAlt((XQueryTypeAltNode)t);
				return XQueryTypeStarNode.of(t);
			}

			default : throw new IllegalStateException("Unexpected list item node kind: " + t.kind() + " found in node: " + t);
		}
	}

	private static XQueryTypeNode unwrapUnionMember(XQueryTypeNode t) {
		switch(t.kind()) {
			case XQueryTypeNode.Kind.SIMPLE: {
				XQueryTypeSimpleNode st = (XQueryTypeSimpleNode) t;
				switch (st.getVariety()) {
					case ATOMIC : {
						// this is an atomic union member; it may be an enumeration; save as is
						return t;
					}

					case LIST : {
						// A list member of a union contributes its item type starred.
						return unwrapListItem(((XQueryTypeStarNode)st.effectiveTypeNode()).starTypeNode());
					}
					default: throw new IllegalStateException("Unexpected variety: " + st.getVariety() + " found in node: " + st);

			  } // switch variety
			}

			case XQueryTypeNode.Kind.ALT: {
				return unwrapAlt((XQueryTypeAltNode) t);
			}

			case XQueryTypeNode.Kind.EMPTY_SEQ :
			case XQueryTypeNode.Kind.ATOMIC : {
				return t;
			}

			default : throw new IllegalStateException("Unexpected union member node kind: " + t.kind() + " found in node: " + t);
		}
	}

	private static XQueryTypeNode unwrapAlt(XQueryTypeAltNode alt)
	{
		// Both branches are unwrapped recursively, so nested unions flatten into one alternative
		// of atomic types and starred list items.
		return XQueryTypeAltNode.of(unwrapUnionMember(alt.first()), unwrapUnionMember(alt.second()));
	}
// Members


	static private final XQueryType ILLEGAL_COMPLEX_TYPE_CONTENT = XQueryType
			.sequenceOf(XQueryType.of(XQueryType.ANYATTRIBUTE, XQueryType.QUANT_STAR),
					XQueryType.of(XQueryType.ANYELEMENT, XQueryType.QUANT_PLUS));

	/**
	 * Used to turn an element's effective type node into an XQueryType.
	 */
	private final XQueryTypeCache m_cache;
	/**
	 * Set once by an illegal element and never cleared.
	 */
	private boolean m_illegalType;
}

/* __EOF__ */
