package oracle.xml.xquery.xqjimpl;

import java.net.URI;

import javax.xml.namespace.QName;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItemType;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.ChildAxisTypeVisitor;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;

/**
 * An XQJ item type over an engine type (of exactly one item) and the static context whose type
 * manager knows it.
 */
public class OXQCXQueryItemType implements XQItemType {
    private final XQueryType m_type;
    private final Context m_context;
    private final URI m_schemaURI;
    private final int m_itemKind;

    public OXQCXQueryItemType(XQueryType type, Context context) {
        this(type, context, null);
    }

    public OXQCXQueryItemType(XQueryType type, Context context, URI schemaURI) {
        m_type = type;
        m_context = context;
        m_schemaURI = schemaURI;
        // The kind is worked out once; every accessor below branches on it, not on the type.
        m_itemKind = kindOf(type, context);
    }

    public XQueryType getXQueryType() {
        return m_type;
    }

    public Context getStaticContext() {
        return m_context;
    }

    /**
     * This type as known to the type manager of the given context.
     *
     * @throws XQueryException if that context does not know the type
     */
    public XQueryType getTranslatedXQueryType(Context context) throws XQueryException {
        return OXQCXQuerySequenceType.getTranslatedType(this, context);
    }

    private static int kindOf(XQueryType type, Context context) {
        // Exact matches for item() and node() come first so they are not classed by the narrower
        // tests below.
        if (XQueryType.ITEM.equals(type)) {
            return XQITEMKIND_ITEM;
        }
        if (XQueryType.NODE.equals(type)) {
            return XQITEMKIND_NODE;
        }
        if (type.isAtomic()) {
            return XQITEMKIND_ATOMIC;
        }
        if (type.isElement()) {
            return type.isSchemaGlobalType() ? XQITEMKIND_SCHEMA_ELEMENT : XQITEMKIND_ELEMENT;
        }
        if (type.isAttribute()) {
            return type.isSchemaGlobalType() ? XQITEMKIND_SCHEMA_ATTRIBUTE : XQITEMKIND_ATTRIBUTE;
        }
        if (type.isDocument()) {
            // document-node() itself allows any content; a narrower document type names its element
            if (XQueryType.DOCUMENT.isSubtypeOf(type)) {
                return XQITEMKIND_DOCUMENT;
            }
            XQueryType element = documentElement(type, context);
            // When the children allow no element (the intersection is null or not an element), the
            // type counts as a plain document.
            if (element != null && element.isElement()) {
                return element.isSchemaGlobalType() ? XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT
                        : XQITEMKIND_DOCUMENT_ELEMENT;
            }
            return XQITEMKIND_DOCUMENT;
        }
        if (type.isText()) {
            return XQITEMKIND_TEXT;
        }
        if (type.isComment()) {
            return XQITEMKIND_COMMENT;
        }
        if (type.isProcessingInstruction()) {
            return XQITEMKIND_PI;
        }
        // Types that matched none of the tests above are classed by subtyping.
        if (type.isSubtypeOf(XQueryType.ANYATOMICTYPE)) {
            return XQITEMKIND_ATOMIC;
        }
        return type.isSubtypeOf(XQueryType.NODE) ? XQITEMKIND_NODE : XQITEMKIND_ITEM;
    }

    /** The element type among the children a document type allows. */
    private static XQueryType documentElement(XQueryType document, Context context) {
        XQueryType children = XQueryType.of(document.visit(new ChildAxisTypeVisitor()), context.getTypeManager());
        // primeType drops the occurrence indicator. The intersection then keeps only the element
        // part, dropping text, comment and PI children.
        return children.primeType().intersect(XQueryType.ANYELEMENT);
    }

    /** The element type inside a document-node(element()) type, else the type itself. */
    private XQueryType namedPart() {
        if (m_itemKind == XQITEMKIND_DOCUMENT_ELEMENT || m_itemKind == XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT) {
            return documentElement(m_type, m_context);
        }
        return m_type;
    }

    private boolean hasBaseType() {
        switch (m_itemKind) {
        case XQITEMKIND_ATOMIC:
        case XQITEMKIND_ELEMENT:
        case XQITEMKIND_ATTRIBUTE:
        case XQITEMKIND_SCHEMA_ELEMENT:
        case XQITEMKIND_SCHEMA_ATTRIBUTE:
        case XQITEMKIND_DOCUMENT_ELEMENT:
        case XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
            return true;
        default:
            return false;
        }
    }

    /** The type the base type and type name are read from: the atomic type or a node's content type. */
    private XQueryType annotationType() {
        // For nodes the annotation is the content type of the element or attribute, not the node
        // type itself.
        return m_itemKind == XQITEMKIND_ATOMIC ? m_type : namedPart().effectiveType();
    }

    /**
     * The base type code: that of the type, or of its nearest predefined ancestor.
     */
    public int getBaseType() throws XQException {
        if (!hasBaseType()) {
            throw OXQCUtils.createXQException("XQJ-0800", "getBaseType");
        }
        // The walk goes up the supertypes until a predefined name is found. A user type that
        // restricts xs:integer gives the xs:integer code.
        for (XQueryType t = annotationType(); t != null; t = t.superType()) {
            QName name = nameOf(t);
            if (name != null) {
                int code = baseTypeOf(name);
                // 0 means the name is not predefined, so the walk continues with the supertype.
                if (code != 0) {
                    return code;
                }
            }
        }
        // When the chain ends without a predefined name, the top type for the kind is used:
        // attributes get anySimpleType, other nodes anyType.
        return m_itemKind == XQITEMKIND_ATOMIC ? XQBASETYPE_ANYATOMICTYPE
                : (m_itemKind == XQITEMKIND_ATTRIBUTE || m_itemKind == XQITEMKIND_SCHEMA_ATTRIBUTE)
                        ? XQBASETYPE_ANYSIMPLETYPE : XQBASETYPE_ANYTYPE;
    }

    /** The base type code of a predefined type name, or 0. */
    private static int baseTypeOf(QName typeName) throws XQException {
        if (OXQCUtils.isPredefined(typeName)) {
            // This scan needs the base type codes from UNTYPED to NMTOKENS to be contiguous. A
            // code outside that range is never found.
            for (int code = XQBASETYPE_UNTYPED; code <= XQBASETYPE_NMTOKENS; code++) {
                if (OXQCUtils.getTypeNameForBaseType(code).equals(typeName)) {
                    return code;
                }
            }
        }
        return 0;
    }

    public int getItemKind() {
        return m_itemKind;
    }

    public XQItemType getItemType() {
        return this;
    }

    /**
     * The name of an element or attribute type (for a document-element type, of its element),
     * or null for a wildcard.
     */
    public QName getNodeName() throws XQException {
        if (!hasNodeName()) {
            throw OXQCUtils.createXQException("XQJ-0800", "getNodeName");
        }
        QNameToken name = getNodeNameInternal();
        return name == null ? null : name.asQName();
    }

    private boolean hasNodeName() {
        // Atomic types have a base type but no node name.
        return hasBaseType() && m_itemKind != XQITEMKIND_ATOMIC;
    }

    /** The node name as a token: null for a wildcard, or for a type without a node name. */
    QNameToken getNodeNameInternal() {
        if (!hasNodeName()) {
            return null;
        }
        NameTest test = namedPart().nameTest();
        return test == null ? null : test.asQName();
    }

    /** The target of a processing-instruction type, or null when any target matches. */
    public String getPIName() throws XQException {
        if (m_itemKind != XQITEMKIND_PI) {
            throw OXQCUtils.createXQException("XQJ-0800", "getPIName");
        }
        NameTest test = m_type.nameTest();
        // A non-constant name test stands for any target, so it reports null like a missing test.
        return test == null || !test.isConstant() ? null : test.asQName().getName();
    }

    public URI getSchemaURI() {
        return m_schemaURI;
    }

    /**
     * The name of the type: the atomic type, or the type annotation of an element or attribute.
     */
    public QName getTypeName() throws XQException {
        if (!hasBaseType()) {
            throw OXQCUtils.createXQException("XQJ-0800", "getTypeName");
        }
        for (XQueryType t = annotationType(); t != null; t = t.superType()) {
            QName name = nameOf(t);
            if (name != null) {
                return name;
            }
        }
        // When no name is found up the chain, the top type for the kind is returned.
        return m_itemKind == XQITEMKIND_ATOMIC ? OXQCUtils.anyAtomicType : OXQCUtils.anyType;
    }

    public boolean isAnonymousType() {
        if (!hasBaseType() || m_itemKind == XQITEMKIND_ATOMIC) {
            return false;
        }
        XQueryType content = annotationType();
        // A node type is anonymous when its content type carries no name, including the built-ins
        // nameOf does not cover.
        return content == null || nameOf(content) == null;
    }

    /** The name of a type; xs:untyped, xs:anyType and xs:anySimpleType carry none in their trees. */
    private static QName nameOf(XQueryType t) {
        QNameToken name = t.name();
        return name != null ? name.asQName() : t.equals(XQueryType.UNTYPED) ? OXQCUtils.untyped
                : t.equals(XQueryType.ANYTYPE) ? OXQCUtils.anyType
                : t.equals(XQueryType.ANYSIMPLETYPE) ? OXQCUtils.anySimpleType : null;
    }

    public boolean isElementNillable() {
        // The kind is not checked here: for a document-element kind the element part is asked,
        // otherwise the type itself.
        return namedPart().isNillable();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses the engine type only. The context and schema URI are ignored, matching
        // hashCode.
        return o instanceof OXQCXQueryItemType && m_type.equals(((OXQCXQueryItemType) o).m_type);
    }

    @Override
    public int hashCode() {
        return m_type.hashCode();
    }

    @Override
    public String toString() {
        return m_type.toString();
    }
}
