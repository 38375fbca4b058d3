/*
 * Builds one constant for each derived XML Schema atomic type by passing its local name, in the XS
 * namespace, to OXMLSequenceType.getBuiltInType when the class is first loaded.
 */
package oracle.xml.xqxp.functions.builtIns;

import oracle.xml.xqxp.datamodel.OXMLSequenceType;

/**
 * Stand-in for the built-in function helpers of the outside typed XML data model: only the derived
 * XML Schema atomic types.
 */
public final class FNUtil {

    private FNUtil() {
    }

    public static final OXMLSequenceType TBYTE = type("byte");
    public static final OXMLSequenceType TSHORT = type("short");
    public static final OXMLSequenceType TINT = type("int");
    public static final OXMLSequenceType TLONG = type("long");
    public static final OXMLSequenceType TNPINTEGER = type("nonPositiveInteger");
    public static final OXMLSequenceType TNINTEGER = type("negativeInteger");
    public static final OXMLSequenceType TNNINTEGER = type("nonNegativeInteger");
    public static final OXMLSequenceType TPINTEGER = type("positiveInteger");
    public static final OXMLSequenceType TULONG = type("unsignedLong");
    public static final OXMLSequenceType TUINT = type("unsignedInt");
    public static final OXMLSequenceType TUSHORT = type("unsignedShort");
    public static final OXMLSequenceType TUBYTE = type("unsignedByte");
    public static final OXMLSequenceType TNSTRING = type("normalizedString");
    public static final OXMLSequenceType TTOKEN = type("token");
    public static final OXMLSequenceType TLANGUAGE = type("language");
    public static final OXMLSequenceType TNMTOKEN = type("NMTOKEN");
    public static final OXMLSequenceType TNMTOKENS = type("NMTOKENS");
    public static final OXMLSequenceType TNAME = type("Name");
    public static final OXMLSequenceType TNCNAME = type("NCName");
    public static final OXMLSequenceType TID = type("ID");
    public static final OXMLSequenceType TIDREF = type("IDREF");
    public static final OXMLSequenceType TIDREFS = type("IDREFS");
    public static final OXMLSequenceType TENTITY = type("ENTITY");
    public static final OXMLSequenceType TENTITIES = type("ENTITIES");

    private static OXMLSequenceType type(String local) {
        return OXMLSequenceType.getBuiltInType(new javax.xml.namespace.QName(OXMLSequenceType.XS, local));
    }
}
