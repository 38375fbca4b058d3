/*
 * Each type is a generic item, an atomic type or a node test, and each has an occurrence. Built-in
 * atomic types are made once during class initialisation and register themselves in BUILT_INS by
 * local name, so BUILT_INS must stay declared above them. Each atomic type points to its parent:
 * for an atomic target, isOfType first checks that the occurrence fits (a type allowing zero or
 * many fits only one that also does), then walks the parent chain comparing names. Derived integer
 * types share integer's value code, but every registered type has its own XQJ base code, which
 * getBuiltInType(int) finds by a linear scan. equals and hashCode ignore the parent and both
 * codes.
 */
package oracle.xml.xqxp.datamodel;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Stand-in for the sequence type of the outside typed XML data model: the built-in atomic types
 * with their derivation, node kinds, the generic item type and an occurrence.
 */
public class OXMLSequenceType {

    /** occurrences */
    public static final int OCC_ONE = 1;
    public static final int OCC_ZERO_OR_ONE = 2;
    public static final int OCC_ONE_OR_MORE = 3;
    public static final int OCC_ZERO_OR_MORE = 4;

    private static final int KIND_ITEM = 0;
    private static final int KIND_ATOMIC = 1;
    private static final int KIND_NODE = 2;

    public static final String XS = "http://www.w3.org/2001/XMLSchema";

    private static final Map<String, OXMLSequenceType> BUILT_INS = new HashMap<String, OXMLSequenceType>();

    private final int m_kind;
    private final int m_occurrence;
    // atomic types
    private final QName m_name;
    private final OXMLSequenceType m_parent;
    private final int m_primitive;
    private final int m_xqjBase;
    // node types
    private final int m_nodeKind;
    private final QName m_nodeName;
    private final QName m_typeName;
    private final boolean m_nillable;
    private final boolean m_wrap;

    private OXMLSequenceType(int kind, int occ, QName name, OXMLSequenceType parent, int primitive,
                             int xqjBase, int nodeKind, QName nodeName, QName typeName,
                             boolean nillable, boolean wrap) {
        m_kind = kind;
        m_occurrence = occ;
        m_name = name;
        m_parent = parent;
        m_primitive = primitive;
        m_xqjBase = xqjBase;
        m_nodeKind = nodeKind;
        m_nodeName = nodeName;
        m_typeName = typeName;
        m_nillable = nillable;
        m_wrap = wrap;
    }

    private static OXMLSequenceType atomic(String local, OXMLSequenceType parent, int primitive, int xqjBase) {
        OXMLSequenceType t = new OXMLSequenceType(KIND_ATOMIC, OCC_ONE, new QName(XS, local, "xs"), parent,
                                                  primitive, xqjBase, 0, null, null, false, false);
        BUILT_INS.put(local, t);
        return t;
    }

    public static final OXMLSequenceType ANYATOMIC_ONE = atomic("anyAtomicType", null, 0, 4);
    public static final OXMLSequenceType ANYATOMIC_ZERO_OR_MORE =
        new OXMLSequenceType(KIND_ATOMIC, OCC_ZERO_OR_MORE, ANYATOMIC_ONE.m_name, null, 0, 4, 0, null, null,
                             false, false);
    public static final OXMLSequenceType NODE_ONE = createNodeType(OCC_ONE);
    public static final OXMLSequenceType NODE_ZERO_OR_MORE = createNodeType(OCC_ZERO_OR_MORE);

    public static final OXMLSequenceType TSTRING = atomic("string", ANYATOMIC_ONE, 1, 29);
    public static final OXMLSequenceType TBOOLEAN = atomic("boolean", ANYATOMIC_ONE, 2, 10);
    public static final OXMLSequenceType TFLOAT = atomic("float", ANYATOMIC_ONE, 3, 20);
    public static final OXMLSequenceType TDOUBLE = atomic("double", ANYATOMIC_ONE, 4, 18);
    public static final OXMLSequenceType TDECIMAL = atomic("decimal", ANYATOMIC_ONE, 5, 17);
    public static final OXMLSequenceType TDURATION = atomic("duration", ANYATOMIC_ONE, 6, 19);
    public static final OXMLSequenceType TDATETIME = atomic("dateTime", ANYATOMIC_ONE, 7, 16);
    public static final OXMLSequenceType TTIME = atomic("time", ANYATOMIC_ONE, 8, 30);
    public static final OXMLSequenceType TDATE = atomic("date", ANYATOMIC_ONE, 9, 11);
    public static final OXMLSequenceType TGYEARMONTH = atomic("gYearMonth", ANYATOMIC_ONE, 10, 25);
    public static final OXMLSequenceType TGYEAR = atomic("gYear", ANYATOMIC_ONE, 11, 24);
    public static final OXMLSequenceType TGMONTH = atomic("gMonth", ANYATOMIC_ONE, 12, 22);
    public static final OXMLSequenceType TGMONTHDAY = atomic("gMonthDay", ANYATOMIC_ONE, 13, 23);
    public static final OXMLSequenceType TGDAY = atomic("gDay", ANYATOMIC_ONE, 14, 21);
    public static final OXMLSequenceType THEXBINARY = atomic("hexBinary", ANYATOMIC_ONE, 15, 26);
    public static final OXMLSequenceType TBASE64BINARY = atomic("base64Binary", ANYATOMIC_ONE, 16, 9);
    public static final OXMLSequenceType TANYURI = atomic("anyURI", ANYATOMIC_ONE, 17, 8);
    public static final OXMLSequenceType TQNAME = atomic("QName", ANYATOMIC_ONE, 18, 28);
    public static final OXMLSequenceType TUNTYPED = atomic("untypedAtomic", ANYATOMIC_ONE, 19, 5);
    public static final OXMLSequenceType TYMDURATION = atomic("yearMonthDuration", TDURATION, 20, 7);
    public static final OXMLSequenceType TDTDURATION = atomic("dayTimeDuration", TDURATION, 21, 6);
    public static final OXMLSequenceType TINTEGER = atomic("integer", TDECIMAL, 22, 13);
    public static final OXMLSequenceType TNOTATION = atomic("NOTATION", ANYATOMIC_ONE, 44, 27);

    // derived types, published through FNUtil; the integer types share the value code of integer
    static final OXMLSequenceType TNPINTEGER = atomic("nonPositiveInteger", TINTEGER, 22, 32);
    static final OXMLSequenceType TNINTEGER = atomic("negativeInteger", TNPINTEGER, 22, 34);
    static final OXMLSequenceType TLONG = atomic("long", TINTEGER, 22, 15);
    static final OXMLSequenceType TINT = atomic("int", TLONG, 22, 12);
    static final OXMLSequenceType TSHORT = atomic("short", TINT, 22, 14);
    static final OXMLSequenceType TBYTE = atomic("byte", TSHORT, 22, 31);
    static final OXMLSequenceType TNNINTEGER = atomic("nonNegativeInteger", TINTEGER, 22, 33);
    static final OXMLSequenceType TULONG = atomic("unsignedLong", TNNINTEGER, 22, 36);
    static final OXMLSequenceType TUINT = atomic("unsignedInt", TULONG, 22, 37);
    static final OXMLSequenceType TUSHORT = atomic("unsignedShort", TUINT, 22, 38);
    static final OXMLSequenceType TUBYTE = atomic("unsignedByte", TUSHORT, 22, 39);
    static final OXMLSequenceType TPINTEGER = atomic("positiveInteger", TNNINTEGER, 22, 35);
    static final OXMLSequenceType TNSTRING = atomic("normalizedString", TSTRING, 35, 40);
    static final OXMLSequenceType TTOKEN = atomic("token", TNSTRING, 36, 41);
    static final OXMLSequenceType TLANGUAGE = atomic("language", TTOKEN, 37, 42);
    static final OXMLSequenceType TNMTOKEN = atomic("NMTOKEN", TTOKEN, 40, 45);
    static final OXMLSequenceType TNAME = atomic("Name", TTOKEN, 42, 43);
    static final OXMLSequenceType TNCNAME = atomic("NCName", TNAME, 43, 44);
    static final OXMLSequenceType TID = atomic("ID", TNCNAME, 38, 46);
    static final OXMLSequenceType TIDREF = atomic("IDREF", TNCNAME, 39, 47);
    static final OXMLSequenceType TENTITY = atomic("ENTITY", TNCNAME, 41, 48);
    static final OXMLSequenceType TNMTOKENS = atomic("NMTOKENS", ANYATOMIC_ONE, 45, 51);
    static final OXMLSequenceType TIDREFS = atomic("IDREFS", ANYATOMIC_ONE, 46, 49);
    static final OXMLSequenceType TENTITIES = atomic("ENTITIES", ANYATOMIC_ONE, 47, 50);

    /** item() with the given occurrence */
    public static OXMLSequenceType createItemType(int occurrence) {
        return new OXMLSequenceType(KIND_ITEM, occurrence, null, null, 0, 0, 0, null, null, false, false);
    }

    /** node() with the given occurrence */
    public static OXMLSequenceType createNodeType(int occurrence) {
        return new OXMLSequenceType(KIND_NODE, occurrence, null, null, 90, 0, 0, null, null, false, false);
    }

    /**
     * A node kind test (DOM node type) with an optional name and type name; need2Wrap marks a
     * document test whose name and type apply to its element.
     */
    public static OXMLSequenceType createNodeType(QName name, QName typeName, int nodeKind, boolean nillable,
                                                  int occurrence, boolean need2Wrap) {
        return new OXMLSequenceType(KIND_NODE, occurrence, null, null, 90, 0, nodeKind, name, typeName,
                                    nillable, need2Wrap);
    }

    /**
     * The atomic type of the given name: a built-in one for an XML Schema name, otherwise a
     * user-defined type derived from anyAtomicType.
     */
    public static OXMLSequenceType createValueType(QName name, int itemKind) {
        OXMLSequenceType t = getBuiltInType(name);
        if (t != null)
            return t;
        return new OXMLSequenceType(KIND_ATOMIC, OCC_ONE, name, ANYATOMIC_ONE, 0, 0, 0, null, null, false, false);
    }

    /** the built-in atomic type of that name, or null */
    public static OXMLSequenceType getBuiltInType(QName name) {
        if (name == null || !XS.equals(name.getNamespaceURI()))
            return null;
        return BUILT_INS.get(name.getLocalPart());
    }

    /** the built-in atomic type whose XQJ base type code this is, or null */
    public static OXMLSequenceType getBuiltInType(int xqjBaseType) {
        for (OXMLSequenceType t : BUILT_INS.values())
            if (t.m_xqjBase == xqjBaseType)
                return t;
        return null;
    }

    public boolean isAtomic() { return m_kind == KIND_ATOMIC; }
    public boolean isNode() { return m_kind == KIND_NODE; }
    public boolean isItem() { return m_kind == KIND_ITEM; }
    public boolean isBuiltIn() { return m_kind != KIND_ATOMIC || getBuiltInType(m_name) == this; }

    public int getOccurrence() { return m_occurrence; }

    /** the atomic type name */
    public QName getTypeName() { return m_kind == KIND_NODE ? m_typeName : m_name; }

    /** the name of a node test */
    public QName getNodeName() { return m_nodeName; }

    /** DOM node type of a node test, 0 for any node */
    public int getNodeType() { return m_nodeKind; }

    public boolean isNillable() { return m_nillable; }

    public boolean needsWrap() { return m_wrap; }

    /** the type code of the value: one per built-in atomic type, 90 for nodes, 0 otherwise */
    public int getPrimitiveType() { return m_primitive; }

    /** the XQJ base type code of an atomic type, 0 when there is none */
    public int getXQJBaseType() { return m_xqjBase; }

    /** the same type with another occurrence */
    public OXMLSequenceType withOccurrence(int occurrence) {
        return new OXMLSequenceType(m_kind, occurrence, m_name, m_parent, m_primitive, m_xqjBase, m_nodeKind,
                                    m_nodeName, m_typeName, m_nillable, m_wrap);
    }

    /** whether every value of this type is a value of the other */
    public boolean isOfType(OXMLSequenceType other) {
        if (!occursWithin(m_occurrence, other.m_occurrence))
            return false;
        switch (other.m_kind) {
        case KIND_ITEM:
            return true;
        case KIND_ATOMIC:
            if (m_kind != KIND_ATOMIC)
                return false;
            for (OXMLSequenceType t = this; t != null; t = t.m_parent)
                if (t.m_name.equals(other.m_name))
                    return true;
            return false;
        default:
            if (m_kind != KIND_NODE)
                return false;
            if (other.m_nodeKind != 0 && other.m_nodeKind != m_nodeKind)
                return false;
            // a document test names the document's element only when it wraps an element test
            if (other.m_nodeKind == 9 && !other.m_wrap)
                return true;
            return other.m_nodeName == null || other.m_nodeName.equals(m_nodeName);
        }
    }

    private static boolean occursWithin(int occ, int other) {
        boolean zero = occ == OCC_ZERO_OR_ONE || occ == OCC_ZERO_OR_MORE;
        boolean many = occ == OCC_ONE_OR_MORE || occ == OCC_ZERO_OR_MORE;
        boolean otherZero = other == OCC_ZERO_OR_ONE || other == OCC_ZERO_OR_MORE;
        boolean otherMany = other == OCC_ONE_OR_MORE || other == OCC_ZERO_OR_MORE;
        return (!zero || otherZero) && (!many || otherMany);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof OXMLSequenceType))
            return false;
        OXMLSequenceType t = (OXMLSequenceType) o;
        return m_kind == t.m_kind && m_occurrence == t.m_occurrence && eq(m_name, t.m_name)
            && m_nodeKind == t.m_nodeKind && eq(m_nodeName, t.m_nodeName) && eq(m_typeName, t.m_typeName)
            && m_nillable == t.m_nillable && m_wrap == t.m_wrap;
    }

    private String nodeTest() {
        String name = m_nodeName == null ? "" : m_nodeName.getLocalPart();
        switch (m_nodeKind) {
        case 1: return "element(" + name + ")";
        case 2: return "attribute(" + name + ")";
        case 3: return "text()";
        case 7: return "processing-instruction(" + name + ")";
        case 8: return "comment()";
        case 9: return m_wrap ? "document-node(element(" + name + "))" : "document-node()";
        default: return "node()";
        }
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return m_kind * 31 + m_occurrence + (m_name == null ? 0 : m_name.hashCode()) + m_nodeKind;
    }

    @Override
    public String toString() {
        String s;
        if (m_kind == KIND_ITEM)
            s = "item()";
        else if (m_kind == KIND_ATOMIC)
            s = (m_name.getPrefix().length() > 0 ? m_name.getPrefix() + ":" : "") + m_name.getLocalPart();
        else
            s = nodeTest();
        switch (m_occurrence) {
        case OCC_ZERO_OR_ONE: return s + "?";
        case OCC_ONE_OR_MORE: return s + "+";
        case OCC_ZERO_OR_MORE: return s + "*";
        default: return s;
        }
    }
}
