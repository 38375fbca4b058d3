/*
 * Stateless static helpers used by the XQJ database classes. Values an application binds pass
 * through getOXMLType, which maps an XQJ item type to a data model type, and then through one of
 * the create...Item factories, which dispatch on that type and fall back to createAtomicItem,
 * parsing the value's lexical form, when the Java value does not match it directly. Result types
 * go the other way through makeOXQItemType and makeOXQSequenceType. Query text gets prolog
 * declarations from the static context before it is sent, and items are turned into DOM nodes by
 * normalize, which both the normalize methods and serializationHelper use.
 */
package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.xml.XMLConstants;
import javax.xml.bind.DatatypeConverter;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.StreamFilter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stax.StAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.xqjimpl.OXQDConnection;
import oracle.xml.xquery.xqjimpl.OXQDDataFactory;
import oracle.xml.xquery.xqjimpl.OXQDItem;
import oracle.xml.xquery.xqjimpl.OXQDItemType;
import oracle.xml.xquery.xqjimpl.OXQDSequenceType;
import oracle.xml.xquery.xqjimpl.OXQDStaticContext;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xml.xqxp.functions.builtIns.FNUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Helpers of the XQJ database connection: the JDBC connection from the data source's URL, type
 * conversions between XQJ types and data model types, the item factories behind every bind and
 * createItem method, byte conversions for the XMLType images, prolog declarations from the static
 * context, and sequence normalization and serialization.
 */
public final class OXQDUtils
{
    /**
     * The XML Schema namespace, used to build xs: names and to tell built-in type names from
     * user-defined ones.
     */
    private static final String XS = XMLConstants.W3C_XML_SCHEMA_NS_URI;

    /**
     * Error categories of XQuery error codes as the database reports them: a database error
     * number is (index + 1) * 10000 plus the number of the code, so 20004 is err:XPTY0004.
     */
    private static final String[] ERROR_CATEGORIES = { "XPST", "XPTY", "XPDY", "XQST", "XQTY", "XQDY", "FOER",
        "FOAR", "FOCA", "FOCH", "FODC", "FODT", "FONS", "FORG", "FORX", "FOTY", "SENR", "SERE", "SEPM", "SESU",
        "XUST", "XUTY", "XUDY", "FOUP" };

    /**
     * Namespace of the err: prefix on the QNames that extractErrorCode builds.
     */
    private static final String ERR_NS = "http://www.w3.org/2005/xqt-errors";

    /**
     * Private, so the class is never instantiated; all its members are static.
     */
    private OXQDUtils() {
    }

    /**
     * Looks up the message text for the code in the connection's message catalog and keeps the
     * code as the vendor code.
     */
    private static XQException error(String code) {
        return new XQException(OXQDConnection.getMesg().getMessage0(code), code);
    }

    /**
     * As error(code), with the underlying exception attached as the cause so its stack trace is
     * kept.
     */
    private static XQException error(String code, Exception cause) {
        XQException e = error(code);
        e.initCause(cause);
        return e;
    }

    // ==================================================================== connection

    /**
     * Opens the JDBC connection of the URL through the registered drivers; the URL carries the
     * credentials, so info may be null.
     */
    public static Connection getConnection(Properties info, String url) throws SQLException
    {
        // DriverManager tries the registered drivers in turn against the URL; a null info is
        // replaced by an empty Properties.
        return DriverManager.getConnection(url, info == null ? new Properties() : info);
    }

    /** the XQuery error code of a database error number, or null when it is not one */
    public static QName extractErrorCode(int errorNumber)
    {
        // Worked example: 110017 / 10000 = 11, minus 1 gives index 10, "FODC". Numbers below 10000
        // give -1 and are rejected, as are numbers past the last category.
        int category = errorNumber / 10000 - 1;
        if (category < 0 || category >= ERROR_CATEGORIES.length)
            return null;
        // Left-pads the remainder to four digits: 110017 % 10000 = 17 becomes "0017", giving
        // err:FODC0017.
        String digits = Integer.toString(errorNumber % 10000);
        while (digits.length() < 4)
            digits = "0" + digits;
        return new QName(ERR_NS, ERROR_CATEGORIES[category] + digits, "err");
    }

    // ==================================================================== text

    public static String read2String(Reader r) throws XQException
    {
        // Reads to the end in 4096-char chunks; the reader is not closed here, and an IOException
        // becomes an XQException that carries only its message.
        try {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0)
                sb.append(buf, 0, n);
            return sb.toString();
        } catch (IOException e) {
            throw new XQException(e.getMessage());
        }
    }

    /** the query text of a UTF-8 stream */
    public static String convertStreamToString(InputStream in) throws XQException
    {
        // All bytes are buffered before decoding, so a multi-byte UTF-8 character split across two
        // chunks still decodes correctly.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new XQException(e.getMessage());
        }
    }

    public static URI getEmptyURI()
    {
        return URI.create("");
    }

    /** the lexical form prefix:local, or local without a prefix */
    public static String getQNameString(QName name)
    {
        // A null prefix and an empty prefix both mean none: local name a gives "a" with prefix ""
        // and "p:a" with prefix "p".
        String prefix = name.getPrefix();
        if (prefix == null || prefix.length() == 0)
            return name.getLocalPart();
        return prefix + ":" + name.getLocalPart();
    }

    // ==================================================================== bytes

    /** 4 bytes, most significant first */
    public static byte[] intToByteArray(int v)
    {
        // Worked example: 0x01020304 gives the bytes 01 02 03 04; >>> shifts without sign, and
        // each byte cast keeps the low 8 bits.
        return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
    }

    /** 4 bytes, least significant first */
    public static byte[] intToByteArrayReverse(int v)
    {
        // The same example gives 04 03 02 01.
        return new byte[] { (byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24) };
    }

    /** the low 2 bytes, most significant first */
    public static byte[] intToTwoBytes(int v)
    {
        // Bits above the low 16 are dropped: 0x12345 gives 23 45.
        return new byte[] { (byte) (v >>> 8), (byte) v };
    }

    public static int fourBytesToInt(byte[] b, int pos)
    {
        // Inverse of intToByteArray over b[pos] to b[pos+3]; masking each byte with 0xFF stops
        // sign extension, so FF 00 00 00 gives 0xFF000000, which is -16777216.
        return ((b[pos] & 0xFF) << 24) | ((b[pos + 1] & 0xFF) << 16) | ((b[pos + 2] & 0xFF) << 8)
            | (b[pos + 3] & 0xFF);
    }

    public static int fourBytesToIntReverse(byte[] b, int pos)
    {
        // Inverse of intToByteArrayReverse: b[pos] is the least significant byte.
        return ((b[pos + 3] & 0xFF) << 24) | ((b[pos + 2] & 0xFF) << 16) | ((b[pos + 1] & 0xFF) << 8)
            | (b[pos] & 0xFF);
    }

    public static int twoBytesToInt(byte[] b, int pos)
    {
        // Always a non-negative value from 0 to 65535, because the high byte is masked before it
        // is shifted.
        return ((b[pos] & 0xFF) << 8) | (b[pos + 1] & 0xFF);
    }

    public static int twoBytesToIntReverse(byte[] b, int pos)
    {
        // Here b[pos+1] is the high byte.
        return ((b[pos + 1] & 0xFF) << 8) | (b[pos] & 0xFF);
    }

    public static int unsignedByteToInt(byte b)
    {
        // Maps -1 to 255, and 0 to 127 stay as they are.
        return b & 0xFF;
    }

    /** the year of the century and year bytes of a timestamp, both stored plus 100 */
    public static int getJavaYear(int century, int year)
    {
        // Worked example: century byte 121 and year byte 104 give 21 * 100 + 4 = 2104.
        return (century - 100) * 100 + (year - 100);
    }

    /**
     * A time zone region id spans two bytes: the low 7 bits of the first (whose high bit marks a
     * region) and the high 6 bits of the second.
     */
    public static int getHighOrderbits(int b)
    {
        // Worked example: a first byte of 0x85 keeps 0x05, shifted to 320; getLowOrderbits of the
        // second byte is added to it.
        return (b & 0x7F) << 6;
    }

    public static int getLowOrderbits(int b)
    {
        // Takes the top six bits of the second byte as 0 to 63: 0xFC gives 63, so 0x85 then 0xFC
        // make 320 + 63 = 383.
        return (b & 0xFC) >> 2;
    }

    // ==================================================================== types

    /** the data model type of an XQJ item type; null for null */
    public static OXMLSequenceType getOXMLType(XQItemType type) throws XQException
    {
        if (type == null)
            return null;
        // Item types of this implementation already hold their data model type; item types of
        // other implementations are rebuilt from their XQJ properties below.
        if (type instanceof OXQDItemType)
            return ((OXQDItemType) type).getOXMLSequenceType();
        switch (type.getItemKind()) {
        case XQItemType.XQITEMKIND_ATOMIC:
            // An atomic type starts from the built-in type of its base code; a user-defined type
            // name, or a code with no built-in type, gets a value type named by getTypeName
            // instead.
            OXMLSequenceType t = OXMLSequenceType.getBuiltInType(type.getBaseType());
            if (t == null || userDefinedType(type))
                t = OXMLSequenceType.createValueType(type.getTypeName(), XQItemType.XQITEMKIND_ATOMIC);
            return t;
        case XQItemType.XQITEMKIND_ITEM:
            // item() and node() carry no name, so they map to the generic types with exactly-one
            // occurrence.
            return OXMLSequenceType.createItemType(OXMLSequenceType.OCC_ONE);
        case XQItemType.XQITEMKIND_NODE:
            return OXMLSequenceType.createNodeType(OXMLSequenceType.OCC_ONE);
        default:
            // All remaining kinds are specific node kinds.
            return nodeTypeOf(type);
        }
    }

    private static OXMLSequenceType nodeTypeOf(XQItemType type) throws XQException
    {
        int kind = type.getItemKind();
        QName name = null, typeName = null;
        // wrap marks document-node(element(...)): a document type whose name and type describe its
        // single element.
        boolean wrap = false;
        int nodeKind;
        switch (kind) {
        case XQItemType.XQITEMKIND_DOCUMENT:
            nodeKind = Node.DOCUMENT_NODE;
            break;
        case XQItemType.XQITEMKIND_DOCUMENT_ELEMENT:
        case XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
            nodeKind = Node.DOCUMENT_NODE;
            wrap = true;
            name = type.getNodeName();
            break;
        case XQItemType.XQITEMKIND_ELEMENT:
        case XQItemType.XQITEMKIND_SCHEMA_ELEMENT:
            nodeKind = Node.ELEMENT_NODE;
            name = type.getNodeName();
            break;
        case XQItemType.XQITEMKIND_ATTRIBUTE:
        case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
            nodeKind = Node.ATTRIBUTE_NODE;
            name = type.getNodeName();
            break;
        case XQItemType.XQITEMKIND_COMMENT:
            nodeKind = Node.COMMENT_NODE;
            break;
        case XQItemType.XQITEMKIND_PI:
            nodeKind = Node.PROCESSING_INSTRUCTION_NODE;
            // A PI target becomes a QName with no namespace; null keeps any target.
            name = type.getPIName() == null ? null : new QName(type.getPIName());
            break;
        case XQItemType.XQITEMKIND_TEXT:
            nodeKind = Node.TEXT_NODE;
            break;
        default:
            // A kind code that is none of the node kinds above is rejected with XQJ-0689.
            throw error("XQJ-0689");
        }
        // Only the plain element, attribute and document-element kinds pass a type name; the
        // schema kinds pass only their node name.
        if (kind == XQItemType.XQITEMKIND_ELEMENT || kind == XQItemType.XQITEMKIND_ATTRIBUTE
            || kind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
            typeName = type.getTypeName();
        // isElementNillable is asked of every kind, not only elements, and the result is always
        // for exactly one item.
        return OXMLSequenceType.createNodeType(name, typeName, nodeKind, type.isElementNillable(),
                                               OXMLSequenceType.OCC_ONE, wrap);
    }

    /** the XQJ item type of a data model type */
    public static OXQDItemType makeOXQItemType(OXMLSequenceType type)
    {
        // The item type describes one item, so any other occurrence is replaced;
        // makeOXQSequenceType keeps the original occurrence itself.
        OXMLSequenceType one = type.getOccurrence() == OXMLSequenceType.OCC_ONE
            ? type : type.withOccurrence(OXMLSequenceType.OCC_ONE);
        // Atomic types take their base code from the data model type; node kinds get fixed codes,
        // xs:untyped for documents and elements and xs:untypedAtomic for attributes, and 0 for
        // kinds without a base type.
        if (type.isAtomic())
            return new OXQDItemType(XQItemType.XQITEMKIND_ATOMIC, type.getXQJBaseType(), null, one);
        if (type.isItem())
            return new OXQDItemType(XQItemType.XQITEMKIND_ITEM, XQItemType.XQBASETYPE_ANYTYPE, null, one);
        switch (type.getNodeType()) {
        case Node.DOCUMENT_NODE:
            // needsWrap marks a document whose element is described, which becomes the
            // document-element kind.
            return new OXQDItemType(type.needsWrap() ? XQItemType.XQITEMKIND_DOCUMENT_ELEMENT
                                    : XQItemType.XQITEMKIND_DOCUMENT, XQItemType.XQBASETYPE_UNTYPED, null, one);
        case Node.ELEMENT_NODE:
            return new OXQDItemType(XQItemType.XQITEMKIND_ELEMENT, XQItemType.XQBASETYPE_UNTYPED, null, one);
        case Node.ATTRIBUTE_NODE:
            return new OXQDItemType(XQItemType.XQITEMKIND_ATTRIBUTE, XQItemType.XQBASETYPE_UNTYPEDATOMIC, null,
                                    one);
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            // CDATA sections count as text nodes, since the XQuery data model has no CDATA kind.
            return new OXQDItemType(XQItemType.XQITEMKIND_TEXT, 0, null, one);
        case Node.COMMENT_NODE:
            return new OXQDItemType(XQItemType.XQITEMKIND_COMMENT, 0, null, one);
        case Node.PROCESSING_INSTRUCTION_NODE:
            return new OXQDItemType(XQItemType.XQITEMKIND_PI, 0, null, one);
        default:
            // Any node type not listed becomes the generic node kind.
            return new OXQDItemType(XQItemType.XQITEMKIND_NODE, 0, null, one);
        }
    }

    /** an item type of this implementation equal to another implementation's */
    public static OXQDItemType makeOXQItemType(XQItemType type) throws XQException
    {
        // Returned as it is, not copied; its fields are final.
        if (type instanceof OXQDItemType)
            return (OXQDItemType) type;
        // Only atomic, element and attribute kinds copy a base code; the schema and document kinds
        // keep 0 and are described by the data model type from getOXMLType.
        int base = 0;
        int kind = type.getItemKind();
        if (kind == XQItemType.XQITEMKIND_ATOMIC || kind == XQItemType.XQITEMKIND_ELEMENT
            || kind == XQItemType.XQITEMKIND_ATTRIBUTE)
            base = type.getBaseType();
        return new OXQDItemType(kind, base, type.getSchemaURI(), getOXMLType(type));
    }

    /**
     * Maps the data model occurrence to the XQJ code, with anything not listed, exactly one
     * included, becoming OCC_EXACTLY_ONE; makeOXQItemType then reduces the item type to one item.
     */
    public static XQSequenceType makeOXQSequenceType(OXMLSequenceType type)
    {
        int occ;
        switch (type.getOccurrence()) {
        case OXMLSequenceType.OCC_ZERO_OR_ONE:
            occ = XQSequenceType.OCC_ZERO_OR_ONE;
            break;
        case OXMLSequenceType.OCC_ONE_OR_MORE:
            occ = XQSequenceType.OCC_ONE_OR_MORE;
            break;
        case OXMLSequenceType.OCC_ZERO_OR_MORE:
            occ = XQSequenceType.OCC_ZERO_OR_MORE;
            break;
        default:
            occ = XQSequenceType.OCC_EXACTLY_ONE;
        }
        return new OXQDSequenceType(makeOXQItemType(type), occ);
    }

    /** the item type of a DOM node */
    public static XQItemType getXQItemType(Node node, OXQDDataFactory factory) throws XQException
    {
        // Each DOM node type maps to an unnamed type of its kind made by the data factory;
        // elements get xs:untyped and attributes xs:untypedAtomic, as in makeOXQItemType.
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            return factory.createDocumentType();
        case Node.ELEMENT_NODE:
            return factory.createElementType(null, XQItemType.XQBASETYPE_UNTYPED);
        case Node.ATTRIBUTE_NODE:
            return factory.createAttributeType(null, XQItemType.XQBASETYPE_UNTYPEDATOMIC);
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
            return factory.createTextType();
        case Node.COMMENT_NODE:
            return factory.createCommentType();
        case Node.PROCESSING_INSTRUCTION_NODE:
            return factory.createProcessingInstructionType(null);
        default:
            // Document fragments, entity references and any other DOM node types have no XQJ item
            // kind.
            throw error("XQJ-0645");
        }
    }

    /** the xs: type name of an XQJ base type code */
    public static QName getTypeNameForBaseType(int baseType) throws XQException
    {
        // These three codes are named directly; every other code is looked up among the built-in
        // data model types and rejected with XQJ-0734 when there is none.
        switch (baseType) {
        case XQItemType.XQBASETYPE_UNTYPED:
            return new QName(XS, "untyped", "xs");
        case XQItemType.XQBASETYPE_ANYTYPE:
            return new QName(XS, "anyType", "xs");
        case XQItemType.XQBASETYPE_ANYSIMPLETYPE:
            return new QName(XS, "anySimpleType", "xs");
        default:
            OXMLSequenceType t = OXMLSequenceType.getBuiltInType(baseType);
            if (t == null)
                throw error("XQJ-0734");
            return t.getTypeName();
        }
    }

    /** the name of an atomic type, with its prefix */
    public static QName getTypeNameAsQName(OXMLSequenceType type) throws XQException
    {
        if (!type.isAtomic())
            throw error("XQJ-0734");
        QName name = type.getTypeName();
        // A name in the XML Schema namespace gets the xs prefix whatever prefix it had, so integer
        // with prefix xsd becomes xs:integer; other names keep theirs.
        if (XS.equals(name.getNamespaceURI()) && !"xs".equals(name.getPrefix()))
            return new QName(XS, name.getLocalPart(), "xs");
        return name;
    }

    /** whether the type is, or has as its type name, a type that is not built in */
    public static boolean userDefinedType(XQItemType type) throws XQException
    {
        // Only kinds that carry a type name are checked; every other kind gives false.
        int kind = type.getItemKind();
        if (kind == XQItemType.XQITEMKIND_ATOMIC || kind == XQItemType.XQITEMKIND_ELEMENT
            || kind == XQItemType.XQITEMKIND_ATTRIBUTE || kind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT) {
            QName name = type.getTypeName();
            return name != null && userDefinedType(name, kind);
        }
        return false;
    }

    /** whether a type name of the item kind names a type that is not built in */
    public static boolean userDefinedType(QName typeName, int itemKind)
    {
        // Any namespace other than XML Schema means user-defined.
        if (!XS.equals(typeName.getNamespaceURI()))
            return true;
        String local = typeName.getLocalPart();
        // A name with a built-in data model type is not user-defined, whatever the kind.
        if (OXMLSequenceType.getBuiltInType(typeName) != null)
            return false;
        // For the atomic kind an xs: name without a built-in type counts as user-defined; node
        // kinds also accept xs:anyType, xs:untyped and xs:anySimpleType as built in.
        if (itemKind == XQItemType.XQITEMKIND_ATOMIC)
            return true;
        return !(local.equals("anyType") || local.equals("untyped") || local.equals("anySimpleType"));
    }

    /** a string value can only be bound with an atomic type */
    public static void checkStringType(XQItemType type) throws XQException
    {
        // A null type passes without a check.
        if (type != null && type.getItemKind() != XQItemType.XQITEMKIND_ATOMIC)
            throw error("XQJ-0665");
    }

    /** a context item must match the context item's static type, when one is set */
    public static void contextItemTypeCheck(OXMLItem item, XQItemType contextType, OXQDConnection conn)
        throws XQException
    {
        // With no static type for the context item there is nothing to check.
        if (contextType == null)
            return;
        // The match is made on data model types, so an item type of another implementation is
        // first converted by getOXMLType.
        if (!item.getItemType().isOfType(getOXMLType(contextType)))
            throw error("XQJ-0612");
    }

    // ==================================================================== item factories

    private static OXMLItem newItem(OXQDXQueryHelper helper)
    {
        // Every factory below gets its items here: from the helper when there is one, otherwise as
        // a plain OXQDQueryItem.
        return helper != null ? helper.createItem() : new OXQDQueryItem();
    }

    public static OXMLItem createStringItem(OXMLSequenceType type, String value, OXQDXQueryHelper helper)
        throws XQException
    {
        // String, anyURI and untypedAtomic targets take the text as it is; any other target goes
        // through createAtomicItem, which parses the text and may reject it.
        if (type.isOfType(OXMLSequenceType.TSTRING) || type.isOfType(OXMLSequenceType.TANYURI)
            || type.isOfType(OXMLSequenceType.TUNTYPED)) {
            OXMLItem item = newItem(helper);
            item.setString(type, value);
            return item;
        }
        return createAtomicItem(type, value, helper);
    }

    public static OXMLItem createBooleanItem(OXMLSequenceType type, boolean value, OXQDXQueryHelper helper)
        throws XQException
    {
        // A target that is not boolean gets the text "true" or "false" parsed as that type.
        if (!type.isOfType(OXMLSequenceType.TBOOLEAN))
            return createAtomicItem(type, Boolean.toString(value), helper);
        OXMLItem item = newItem(helper);
        item.setBoolean(type, value);
        return item;
    }

    public static OXMLItem createNumberItem(OXMLSequenceType type, int value, OXQDXQueryHelper helper)
        throws XQException
    {
        // Goes through BigDecimal so integer subtypes get the same whole-number and range checks
        // as any decimal value.
        return createDecimalItem(type, BigDecimal.valueOf(value), helper);
    }

    public static OXMLItem createLongItem(OXMLSequenceType type, long value, OXQDXQueryHelper helper)
        throws XQException
    {
        return createDecimalItem(type, BigDecimal.valueOf(value), helper);
    }

    public static OXMLItem createFloatItem(OXMLSequenceType type, float value, OXQDXQueryHelper helper)
        throws XQException
    {
        // Widening to double can add digits: 0.1f becomes 0.10000000149011612, which a decimal
        // target keeps, while a float target is narrowed back to 0.1f in createDoubleItem.
        return createDoubleItem(type, value, helper);
    }

    public static OXMLItem createDoubleItem(OXMLSequenceType type, double value, OXQDXQueryHelper helper)
        throws XQException
    {
        // Float and double targets store the number directly, a float target after narrowing it
        // back to float.
        if (type.isOfType(OXMLSequenceType.TFLOAT) || type.isOfType(OXMLSequenceType.TDOUBLE)) {
            OXMLItem item = newItem(helper);
            item.setDouble(type, type.isOfType(OXMLSequenceType.TFLOAT) ? (float) value : value);
            return item;
        }
        if (type.isOfType(OXMLSequenceType.TDECIMAL)) {
            // NaN and the infinities have no decimal form, so they fail with XQJ-0665.
            if (Double.isNaN(value) || Double.isInfinite(value))
                throw error("XQJ-0665");
            // Double.toString gives the shortest decimal that identifies the double, so 0.1
            // becomes exactly 0.1 instead of the long binary expansion that new BigDecimal(double)
            // would give.
            return createDecimalItem(type, new BigDecimal(Double.toString(value)), helper);
        }
        // Other targets, such as xs:string, get the Java text form, for example "1.0E10" for ten
        // billion.
        return createAtomicItem(type, Double.toString(value), helper);
    }

    /**
     * A number of a numeric type; an integer type takes whole numbers within its range, and any
     * other type gets the number cast from its lexical form.
     */
    public static OXMLItem createDecimalItem(OXMLSequenceType type, BigDecimal value, OXQDXQueryHelper helper)
        throws XQException
    {
        // Float and double targets convert with doubleValue, which rounds to the nearest double.
        if (type.isOfType(OXMLSequenceType.TFLOAT) || type.isOfType(OXMLSequenceType.TDOUBLE))
            return createDoubleItem(type, value.doubleValue(), helper);
        // Targets that are not numeric get the plain form without an exponent: 1E+3 becomes
        // "1000".
        if (!type.isOfType(OXMLSequenceType.TDECIMAL))
            return createAtomicItem(type, value.toPlainString(), helper);
        OXMLItem item = newItem(helper);
        // Integer types take only whole values: 2.50 fails toBigIntegerExact with XQJ-0665, while
        // 2.00 passes as 2.
        if (type.isOfType(OXMLSequenceType.TINTEGER)) {
            BigInteger i;
            try {
                i = value.toBigIntegerExact();
            } catch (ArithmeticException e) {
                throw error("XQJ-0665", e);
            }
            checkRange(type, i);
            // A bitLength below 32 means the value fits an int, from -2^31 to 2^31-1; larger
            // values are stored as decimals.
            if (i.bitLength() < 32)
                item.setInt(type, i.intValue());
            else
                item.setDecimal(type, new BigDecimal(i));
        } else {
            // Other decimal types get the value passed on unchanged, scale included.
            item.setDecimal(type, value);
        }
        return item;
    }

    /**
     * The most specific types are tested first, because each is also of its wider types: an
     * xs:byte is also an xs:short, an xs:int and an xs:long, so testing TLONG first would give
     * bytes the long range. Types with no listed bound, such as xs:integer, are not checked.
     */
    private static void checkRange(OXMLSequenceType type, BigInteger v) throws XQException
    {
        BigInteger min = null, max = null;
        if (type.isOfType(FNUtil.TBYTE)) {
            min = BigInteger.valueOf(Byte.MIN_VALUE);
            max = BigInteger.valueOf(Byte.MAX_VALUE);
        } else if (type.isOfType(FNUtil.TSHORT)) {
            min = BigInteger.valueOf(Short.MIN_VALUE);
            max = BigInteger.valueOf(Short.MAX_VALUE);
        } else if (type.isOfType(FNUtil.TINT)) {
            min = BigInteger.valueOf(Integer.MIN_VALUE);
            max = BigInteger.valueOf(Integer.MAX_VALUE);
        } else if (type.isOfType(FNUtil.TLONG)) {
            min = BigInteger.valueOf(Long.MIN_VALUE);
            max = BigInteger.valueOf(Long.MAX_VALUE);
        } else if (type.isOfType(FNUtil.TNINTEGER)) {
            // negativeInteger is at most -1 and nonPositiveInteger at most 0, with no lower bound.
            max = BigInteger.ONE.negate();
        } else if (type.isOfType(FNUtil.TNPINTEGER)) {
            max = BigInteger.ZERO;
        } else if (type.isOfType(FNUtil.TUBYTE)) {
            min = BigInteger.ZERO;
            max = BigInteger.valueOf(255);
        } else if (type.isOfType(FNUtil.TUSHORT)) {
            min = BigInteger.ZERO;
            max = BigInteger.valueOf(65535);
        } else if (type.isOfType(FNUtil.TUINT)) {
            min = BigInteger.ZERO;
            max = BigInteger.valueOf(4294967295L);
        } else if (type.isOfType(FNUtil.TULONG)) {
            min = BigInteger.ZERO;
            // The largest unsigned 64-bit value, 2^64 - 1, which does not fit a long and so is
            // built from text.
            max = new BigInteger("18446744073709551615");
        } else if (type.isOfType(FNUtil.TPINTEGER)) {
            // positiveInteger is at least 1 and nonNegativeInteger at least 0, with no upper
            // bound; the unsigned types are also non-negative integers, so they have to be tested
            // before these two.
            min = BigInteger.ONE;
        } else if (type.isOfType(FNUtil.TNNINTEGER)) {
            min = BigInteger.ZERO;
        }
        // Worked example: 300 as xs:unsignedByte is above 255 and fails with XQJ-0665, and -1 as
        // xs:nonNegativeInteger is below 0 and fails as well.
        if ((min != null && v.compareTo(min) < 0) || (max != null && v.compareTo(max) > 0))
            throw error("XQJ-0665");
    }

    public static OXMLItem createHexItem(OXMLSequenceType type, byte[] value, OXQDXQueryHelper helper)
    {
        OXMLItem item = newItem(helper);
        // Stored as uppercase hexadecimal text: the bytes 0x0A 0xFF become "0AFF".
        item.setString(type, DatatypeConverter.printHexBinary(value));
        return item;
    }

    public static OXMLItem createBase64Item(OXMLSequenceType type, byte[] value, OXQDXQueryHelper helper)
    {
        OXMLItem item = newItem(helper);
        // Stored as Base64 text: the bytes 1, 2, 3 become "AQID".
        item.setString(type, DatatypeConverter.printBase64Binary(value));
        return item;
    }

    /** a duration of the type; a year-month type keeps the months, a day-time type the seconds */
    public static OXMLItem createDurationItem(OXMLSequenceType type, Duration value, OXQDXQueryHelper helper)
        throws XQException
    {
        if (!type.isOfType(OXMLSequenceType.TDURATION))
            return createAtomicItem(type, value.toString(), helper);
        // The Duration fields are all non-negative with the sign kept apart, so the sign is
        // applied at the end to both parts.
        int sign = value.getSign() < 0 ? -1 : 1;
        // Worked example: P1Y2M3DT4H gives 14 months and 3 * 86400 + 4 * 3600 = 273600 seconds;
        // the long casts keep days * 86400 from overflowing an int.
        int months = value.getYears() * 12 + value.getMonths();
        BigDecimal secs = BigDecimal.valueOf((long) value.getDays() * 86400 + (long) value.getHours() * 3600
                                             + (long) value.getMinutes() * 60);
        // Seconds may be fractional and are added exactly as a BigDecimal; the field is null when
        // it is absent.
        Number s = value.getField(DatatypeConstants.SECONDS);
        if (s != null)
            secs = secs.add(s instanceof BigDecimal ? (BigDecimal) s : new BigDecimal(s.toString()));
        boolean dayTime = type.isOfType(OXMLSequenceType.TDTDURATION);
        boolean yearMonth = type.isOfType(OXMLSequenceType.TYMDURATION);
        // A day-time duration rejects any months, and a year-month duration any seconds, with
        // XQJ-0663, so P1M fails as xs:dayTimeDuration; plain xs:duration takes both parts.
        if ((dayTime && months != 0) || (yearMonth && secs.signum() != 0))
            throw error("XQJ-0663");
        OXMLItem item = newItem(helper);
        // The seconds are stored as a double, so fractions beyond double precision are rounded.
        item.setDuration(type, sign * months, sign * secs.doubleValue());
        return item;
    }

    /**
     * A date or time of the type; a calendar without a time zone is taken in the implicit time
     * zone of the helper, and the item keeps that it had none.
     */
    public static OXMLItem createXMLGregorianCalendarItem(OXMLSequenceType type, XMLGregorianCalendar value,
                                                          OXQDXQueryHelper helper) throws XQException
    {
        if (!isCalendarType(type))
            return createAtomicItem(type, value.toXMLFormat(), helper);
        // FIELD_UNDEFINED is the XMLGregorianCalendar value meaning that there is no time zone.
        boolean hasZone = value.getTimezone() != DatatypeConstants.FIELD_UNDEFINED;
        // With no helper the JVM's default zone is used instead.
        TimeZone zone = hasZone ? null : (helper != null ? helper.getImplicitTimezone() : TimeZone.getDefault());
        // When the calendar has its own zone, passing null makes toGregorianCalendar use it;
        // otherwise the implicit zone chosen above is used.
        GregorianCalendar cal = value.toGregorianCalendar(zone, null, null);
        OXMLItem item = newItem(helper);
        item.setCalendar(type, hasZone, cal);
        return item;
    }

    /** whether a date or time item has a time zone, which its lexical form then ends with */
    public static boolean hasTimezone(OXMLItem item)
    {
        // Matches a trailing "Z" or "+hh:mm" or "-hh:mm": "12:00:00Z" and "12:00:00-05:00" have a
        // zone, while "12:00:00" does not.
        return item.getLexicalValue().matches(".*(Z|[+-]\\d\\d:\\d\\d)");
    }

    private static boolean isCalendarType(OXMLSequenceType type)
    {
        // Covers the eight XML Schema date and time types; durations are handled separately.
        return type.isOfType(OXMLSequenceType.TDATETIME) || type.isOfType(OXMLSequenceType.TDATE)
            || type.isOfType(OXMLSequenceType.TTIME) || type.isOfType(OXMLSequenceType.TGYEARMONTH)
            || type.isOfType(OXMLSequenceType.TGYEAR) || type.isOfType(OXMLSequenceType.TGMONTHDAY)
            || type.isOfType(OXMLSequenceType.TGMONTH) || type.isOfType(OXMLSequenceType.TGDAY);
    }

    public static OXMLItem createQNameItem(OXMLSequenceType type, QName value, OXQDXQueryHelper helper)
        throws XQException
    {
        // A target that is not QName gets the prefix:local text, which createAtomicItem then
        // parses.
        if (!type.isOfType(OXMLSequenceType.TQNAME))
            return createAtomicItem(type, getQNameString(value), helper);
        OXMLItem item = newItem(helper);
        item.setQName(type, value);
        return item;
    }

    /** an atomic value of the type from its lexical form */
    public static OXMLItem createAtomicItem(OXMLSequenceType type, String lexical, OXQDXQueryHelper helper)
        throws XQException
    {
        // Only built-in atomic types can be made from text; null, node and user-defined types fail
        // with XQJ-0665.
        if (type == null || !type.isAtomic() || !type.isBuiltIn())
            throw error("XQJ-0665");
        // Whitespace is trimmed for every type except xs:string, which keeps the text as given.
        String s = lexical.trim();
        try {
            if (type.isOfType(OXMLSequenceType.TSTRING) || type.isOfType(OXMLSequenceType.TANYURI)
                || type.isOfType(OXMLSequenceType.TUNTYPED) || type.isOfType(OXMLSequenceType.TNOTATION)) {
                OXMLItem item = newItem(helper);
                item.setString(type, type.isOfType(OXMLSequenceType.TSTRING) ? lexical : s);
                return item;
            }
            if (type.isOfType(OXMLSequenceType.THEXBINARY))
                return createHexItem(type, DatatypeConverter.parseHexBinary(s), helper);
            if (type.isOfType(OXMLSequenceType.TBASE64BINARY))
                return createBase64Item(type, DatatypeConverter.parseBase64Binary(s), helper);
            // Decimal and integer types parse the text with BigDecimal and then pass
            // createDecimalItem's whole-number and range checks; a malformed number throws
            // NumberFormatException, reported below as XQJ-0665.
            if (type.isOfType(OXMLSequenceType.TDECIMAL))
                return createDecimalItem(type, new BigDecimal(s), helper);
            if (type.isOfType(OXMLSequenceType.TFLOAT) || type.isOfType(OXMLSequenceType.TDOUBLE)
                || type.isOfType(OXMLSequenceType.TBOOLEAN)) {
                OXMLItem item = newItem(helper);
                // Float, double and boolean values are first stored as xs:string and then
                // converted to the target type by the item's convert.
                item.setString(OXMLSequenceType.TSTRING, s);
                item.convert(type);
                return item;
            }
            if (type.isOfType(OXMLSequenceType.TDURATION))
                return createDurationItem(type, DatatypeFactory.newInstance().newDuration(s), helper);
            if (isCalendarType(type))
                return createXMLGregorianCalendarItem(type, DatatypeFactory.newInstance().newXMLGregorianCalendar(s),
                                                      helper);
            if (type.isOfType(OXMLSequenceType.TQNAME)) {
                // Without a colon the prefix is empty and is looked up like any other; with one,
                // an unknown prefix fails with XQJ-0679. Without a helper nothing resolves, so
                // every prefixed name fails.
                int colon = s.indexOf(':');
                String prefix = colon < 0 ? "" : s.substring(0, colon);
                String uri = helper != null ? helper.getNamespaceURI(prefix) : null;
                if (colon >= 0 && uri == null)
                    throw error("XQJ-0679");
                // When there is no colon, colon + 1 is 0 and the whole string is the local name.
                return createQNameItem(type, new QName(uri == null ? "" : uri, s.substring(colon + 1), prefix),
                                       helper);
            }
        } catch (XQException e) {
            // XQExceptions from the factories pass through unchanged; anything else thrown while
            // parsing, such as NumberFormatException, becomes XQJ-0665 with the cause kept.
            throw e;
        } catch (Exception e) {
            throw error("XQJ-0665", e);
        }
        // Built-in atomic types not handled above end up here and are rejected.
        throw error("XQJ-0665");
    }

    /**
     * A node item: the node as it is when it is a node of the XML parser library, otherwise a copy
     * in a new document of it.
     */
    public static OXMLItem createNodeItem(OXMLSequenceType type, Node node, OXQDXQueryHelper helper)
        throws XQException
    {
        // The type is checked after the node is set, against the item type the item now reports; a
        // null type skips the check.
        XMLNode xnode = toXMLNode(node);
        OXMLItem item = newItem(helper);
        item.setNode(xnode);
        if (type != null && !item.getItemType().isOfType(type))
            throw error("XQJ-0665");
        return item;
    }

    private static XMLNode toXMLNode(Node node) throws XQException
    {
        if (node instanceof XMLNode)
            return (XMLNode) node;
        // A node from another DOM implementation is deep-copied into a new XMLDocument, so later
        // changes to the caller's node do not reach the item.
        XMLDocument doc = new XMLDocument();
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            // DOM cannot import a whole document, so its children are imported one by one into the
            // new document, which then takes its place.
            for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
                doc.appendChild(doc.importNode(c, true));
            return doc;
        case Node.ELEMENT_NODE:
        case Node.ATTRIBUTE_NODE:
        case Node.TEXT_NODE:
        case Node.CDATA_SECTION_NODE:
        case Node.COMMENT_NODE:
        case Node.PROCESSING_INSTRUCTION_NODE:
            // The imported node is owned by the new document but is not attached as a child of it.
            return (XMLNode) doc.importNode(node, true);
        default:
            // Fragments, entity references and any other node types are rejected with XQJ-0645.
            throw error("XQJ-0645");
        }
    }

    /** a document item parsed from the input */
    public static OXMLItem createDocumentItem(OXMLSequenceType type, org.xml.sax.InputSource in,
                                              OXQDXQueryHelper helper) throws XQException
    {
        DOMParser parser = new DOMParser();
        // Whitespace-only text is kept when there is no helper; otherwise the helper's setting
        // decides.
        parser.setPreserveWhitespace(helper == null || helper.isPreserveWhitespace());
        try {
            parser.parse(in);
        } catch (Exception e) {
            // Any parse or I/O failure is reported as XQJ-0667 with the cause attached.
            throw error("XQJ-0667", e);
        }
        // The parsed document is an XMLNode, so createNodeItem uses it without copying.
        return createNodeItem(type, parser.getDocument(), helper);
    }

    /** a DOM document of the events of a StAX reader */
    public static Node cnvStreamToDOM(XMLStreamReader reader) throws XQException
    {
        try {
            DOMResult result = new DOMResult();
            // An identity transformer copies the StAX events into the DOMResult, which creates its
            // own document; the reader is consumed.
            TransformerFactory.newInstance().newTransformer().transform(new StAXSource(reader), result);
            return result.getNode();
        } catch (Exception e) {
            throw error("XQJ-0667", e);
        }
    }

    /**
     * The items of a sequence from its current position on, copied into a sequence of this
     * implementation; the given sequence is read to its end.
     */
    public static OXMLSequence createOXMLSequence(OXQDXQueryHelper helper, XQSequence seq) throws XQException
    {
        OXQDXQuerySequence result = new OXQDXQuerySequence(true);
        // isOnItem takes in the item the sequence is already on, which next() would skip; a
        // sequence that is before its first item gives only what next() reaches.
        if (seq.isOnItem())
            result.appendItem(copyItem(helper, seq.getItem()));
        while (seq.next())
            result.appendItem(copyItem(helper, seq.getItem()));
        return result;
    }

    private static OXMLItem copyItem(OXQDXQueryHelper helper, XQItem item) throws XQException
    {
        // Items of this implementation are copied at the data model level; other items are rebuilt
        // from their atomic text or from their node.
        if (item instanceof OXQDItem) {
            OXMLItem copy = newItem(helper);
            copy.copyItem(((OXQDItem) item).getOXMLItem());
            return copy;
        }
        XQItemType type = item.getItemType();
        if (type.getItemKind() == XQItemType.XQITEMKIND_ATOMIC)
            return createAtomicItem(getOXMLType(type), item.getAtomicValue(), helper);
        // Nodes copied here are checked against no type.
        return createNodeItem(null, item.getNode(), helper);
    }

    /** the external variable names the query declares, with their prefixes resolved */
    public static HashSet createQNamesFromStrings(OXQDXQueryHelper helper, OXQDXQueryDeclarationExtracter decls)
        throws XQException
    {
        HashSet names = new HashSet();
        // Each prefix is resolved first against the namespaces the query's own prolog declares and
        // then through the helper; an unprefixed variable name is in no namespace.
        for (String name : decls.getExternalVariables()) {
            int colon = name.indexOf(':');
            if (colon < 0) {
                names.add(new QName(name));
                continue;
            }
            String prefix = name.substring(0, colon);
            String uri = decls.getNamespaces().get(prefix);
            if (uri == null)
                uri = helper.getNamespaceURI(prefix);
            // An unresolved prefix fails with XQJ-0679, as it does for QName values.
            if (uri == null)
                throw error("XQJ-0679");
            names.add(new QName(uri, name.substring(colon + 1), prefix));
        }
        return names;
    }

    // ==================================================================== queries

    /** the XQueryX form of a query, made by the engine of the connection */
    public static String getXQueryX(String query, OXQConnection conn) throws XQException
    {
        // The XQueryX item is serialized with default properties and closed afterwards, even when
        // reading it fails.
        XQItem x = conn.convertXQueryToXQueryX(new OXQEntity(query));
        try {
            return x.getItemAsString(null);
        } finally {
            x.close();
        }
    }

    /**
     * Puts in front of the query (after its version declaration) the prolog declarations for the
     * static context settings that differ from the database's defaults and that the query does not
     * declare itself.
     */
    public static String prependStaticContextDeclarations(OXQDStaticContext ctx, String query,
                                                          OXQDXQueryDeclarationExtracter decls)
    {
        StringBuilder prolog = new StringBuilder();
        // Each setting is written only when the static context differs from the database default
        // and the query has no declaration of that kind, so the query's own prolog always wins;
        // the same rule holds for every declaration below.
        if (ctx.getBoundarySpacePolicy() == XQConstants.BOUNDARY_SPACE_PRESERVE && !decls.declares("boundarySpaceDecl"))
            prolog.append("declare boundary-space preserve; ");
        String coll = ctx.getDefaultCollationDifferentFromDB();
        if (coll != null && !decls.declares("defaultCollationDecl"))
            prolog.append("declare default collation ").append(literal(coll)).append("; ");
        String base = ctx.getBaseURIForDB();
        if (base != null && !decls.declares("baseUriDecl"))
            prolog.append("declare base-uri ").append(literal(base)).append("; ");
        // These three flags only report a difference, so the declaration written is always the
        // non-default value: strip, ordered and empty greatest.
        if (ctx.getConstructionModeDifferentFromDBDefault() && !decls.declares("constructionDecl"))
            prolog.append("declare construction strip; ");
        if (ctx.getOrderingModeDifferentFromDBDefault() && !decls.declares("orderingModeDecl"))
            prolog.append("declare ordering ordered; ");
        if (ctx.getDefaultOrderForEmptySequencesDifferentFromDBDefault() && !decls.declares("emptyOrderingDecl"))
            prolog.append("declare default order empty greatest; ");
        // copy-namespaces declares both modes at once, so if either differs from preserve and
        // inherit both are written; no-preserve with inherit gives "declare copy-namespaces
        // no-preserve, inherit; ".
        if ((ctx.getCopyNamespacesModePreserve() != XQConstants.COPY_NAMESPACES_MODE_PRESERVE
             || ctx.getCopyNamespacesModeInherit() != XQConstants.COPY_NAMESPACES_MODE_INHERIT)
            && !decls.declares("copyNamespacesDecl"))
            prolog.append("declare copy-namespaces ")
                .append(ctx.getCopyNamespacesModePreserve() == XQConstants.COPY_NAMESPACES_MODE_PRESERVE
                        ? "preserve" : "no-preserve")
                .append(ctx.getCopyNamespacesModeInherit() == XQConstants.COPY_NAMESPACES_MODE_INHERIT
                        ? ", inherit; " : ", no-inherit; ");
        Map namespaces = ctx.getNamespacesDifferentFromDBDefaults();
        for (Iterator it = namespaces.keySet().iterator(); it.hasNext(); ) {
            String prefix = (String) it.next();
            // XQuery forbids declaring the xml and xmlns prefixes, and prefixes the query declares
            // itself are left as the query has them.
            if (prefix.equals("xml") || prefix.equals("xmlns") || decls.getNamespaces().containsKey(prefix))
                continue;
            prolog.append("declare namespace ").append(prefix).append(" = ")
                .append(literal((String) namespaces.get(prefix))).append("; ");
        }
        String elementNs = ctx.getDefaultElementTypeNamespaceForDB();
        if (elementNs != null && !decls.declaresDefaultNamespace("element"))
            prolog.append("declare default element namespace ").append(literal(elementNs)).append("; ");
        String functionNs = ctx.getDefaultFunctionNamespaceDifferentFromDBDefault();
        if (functionNs != null && !decls.declaresDefaultNamespace("function"))
            prolog.append("declare default function namespace ").append(literal(functionNs)).append("; ");
        // With nothing to add, the query is returned as it is.
        if (prolog.length() == 0)
            return query;
        int start = versionDeclarationEnd(query);
        // The prolog is inserted after the version declaration, which has to stay first in a
        // query.
        return query.substring(0, start) + prolog + query.substring(start);
    }

    private static String literal(String s)
    {
        // Quotes the text as an XQuery string literal: & becomes &amp; and a double quote is
        // doubled, so a"b becomes "a""b".
        return "\"" + s.replace("&", "&amp;").replace("\"", "\"\"") + "\"";
    }

    /** the offset after a leading xquery version declaration, 0 without one */
    private static int versionDeclarationEnd(String query)
    {
        // Allows leading whitespace and (: :) comments before the declaration, an optional
        // encoding part and either quote style; DOTALL lets a comment span lines, and the lazy .*?
        // stops at the first :).
        java.util.regex.Matcher m = java.util.regex.Pattern
            .compile("^\\s*(\\(:.*?:\\)\\s*)*xquery\\s+version\\s+(\"[^\"]*\"|'[^']*')(\\s+encoding\\s+(\"[^\"]*\"|'[^']*'))?\\s*;",
                     java.util.regex.Pattern.DOTALL)
            .matcher(query);
        return m.find() ? m.end() : 0;
    }

    // ==================================================================== normalization

    /** the item normalized into a new document */
    public static Node normalizeItem(OXMLItem item) throws XQException
    {
        return normalizeItem(item, false);
    }

    /**
     * The item normalized as a sequence of one: a new document (a document fragment where a
     * document cannot hold the nodes), or with fragment set a document fragment, whose children
     * are the item (an atomic value as a text node, a document as its children).
     */
    public static Node normalizeItem(OXMLItem item, boolean fragment) throws XQException
    {
        return normalizeItem(null, item, fragment);
    }

    /** as normalizeItem(item, fragment), with the new nodes made by the given document */
    public static Node normalizeItem(Document doc, OXMLItem item, boolean fragment) throws XQException
    {
        List<OXMLItem> items = new ArrayList<OXMLItem>();
        items.add(item);
        // XQJ-0748 is the error code for an item and XQJ-0749 the code for a sequence, raised when
        // an attribute is met.
        return normalize(doc, items, fragment, "XQJ-0748");
    }

    public static Node normalizeSequence(XQSequence seq) throws XQException
    {
        return normalizeSequence(seq, false);
    }

    /** the items of the sequence from the current one on, normalized as by normalizeItem */
    public static Node normalizeSequence(XQSequence seq, boolean fragment) throws XQException
    {
        return normalizeSequence(null, seq, fragment);
    }

    public static Node normalizeSequence(Document doc, XQSequence seq, boolean fragment) throws XQException
    {
        // The sequence is read to its end while its items are copied.
        return normalize(doc, itemsOf(seq), fragment, "XQJ-0749");
    }

    private static List<OXMLItem> itemsOf(XQSequence seq) throws XQException
    {
        List<OXMLItem> items = new ArrayList<OXMLItem>();
        // Items are copied without a helper, so a prefixed xs:QName value from another
        // implementation cannot be resolved and fails with XQJ-0679.
        if (seq.isOnItem())
            items.add(copyItem(null, seq.getItem()));
        while (seq.next())
            items.add(copyItem(null, seq.getItem()));
        return items;
    }

    /**
     * Sequence normalization: adjacent atomic values become one text node with their values
     * separated by spaces, documents are replaced by their children, and an attribute cannot be
     * normalized.
     */
    private static Node normalize(Document doc, List<OXMLItem> items, boolean fragment, String errorCode)
        throws XQException
    {
        // With no document given, a new XMLDocument owns every node built here and may itself be
        // returned.
        Document owner = doc != null ? doc : new XMLDocument();
        Node target = owner.createDocumentFragment();
        StringBuilder text = null;
        for (OXMLItem item : items) {
            Node node = item.getNode();
            // An item without a node is atomic, and its text is collected until the next node or
            // the end. Worked example: 1, "a", <b/>, 2 gives the text "1 a", the element b and the
            // text "2".
            if (node == null) {
                if (text == null)
                    text = new StringBuilder();
                else
                    text.append(' ');
                text.append(item.getLexicalValue());
                continue;
            }
            if (text != null) {
                // A node ends the run of atomic values, which is written out as one text node.
                target.appendChild(owner.createTextNode(text.toString()));
                text = null;
            }
            // An attribute cannot stand as a child, so normalizing fails with the item or sequence
            // error code.
            if (node.getNodeType() == Node.ATTRIBUTE_NODE)
                throw error(errorCode);
            // Documents and fragments add their children and other nodes add themselves, always as
            // deep copies, so the source nodes are never moved.
            if (node.getNodeType() == Node.DOCUMENT_NODE || node.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE) {
                for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling())
                    target.appendChild(owner.importNode(c, true));
            } else
                target.appendChild(owner.importNode(node, true));
        }
        if (text != null)
            target.appendChild(owner.createTextNode(text.toString()));
        // A fragment is returned when one is asked for, when the caller supplied the document, or
        // when a document cannot hold the nodes; text "1 a" followed by <b/> therefore stays a
        // fragment.
        if (fragment || doc != null || !fitsDocument(target))
            return target;
        // Appending a fragment moves its children into the document, so the returned document
        // holds them directly.
        owner.appendChild(target);
        return owner;
    }

    /** whether a document can hold the nodes: no text and at most one element */
    private static boolean fitsDocument(Node nodes)
    {
        int elements = 0;
        // Comments and processing instructions are allowed; any text or a second element returns
        // false at once, and an empty fragment fits, giving an empty document.
        for (Node c = nodes.getFirstChild(); c != null; c = c.getNextSibling())
            if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE
                || (c.getNodeType() == Node.ELEMENT_NODE && ++elements > 1))
                return false;
        return true;
    }

    /**
     * a StAX reader over the node as XML text, read as a document inside a wrapper element whose
     * events are left out, so that a fragment's text and elements can be read as well
     */
    public static XMLStreamReader makeXMLStreamReader(XMLNode node) throws XQException
    {
        try {
            StringWriter w = new StringWriter();
            // The node is printed as XML text and parsed again, so the reader does not depend on
            // the DOM node afterwards.
            node.print(w);
            XMLInputFactory factory = XMLInputFactory.newInstance();
            return factory.createFilteredReader(factory.createXMLStreamReader(new StringReader(
                "<w>" + w + "</w>")), new StreamFilter() {
                    // Element depth counted from the wrapper: 1 inside the wrapper, 2 inside a
                    // top-level element.
                    private int m_depth;

                    public boolean accept(XMLStreamReader r)
                    {
                        // The first start tag, the wrapper's, finds the depth at 0 and is dropped;
                        // every later start tag passes.
                        if (r.isStartElement())
                            return m_depth++ > 0;
                        // An end tag passes only if the depth is still above 0 after decrementing,
                        // so only the wrapper's end tag is dropped; events that are not elements
                        // always pass.
                        return !r.isEndElement() || --m_depth > 0;
                    }
                });
        } catch (Exception e) {
            throw error("XQJ-0748", e);
        }
    }

    /**
     * Serializes the sequence from its current item on, or else the item, to the stream or the
     * writer, with the XQJ serialization properties (the JAXP output property names); the XML
     * declaration is left out unless asked for.
     */
    public static void serializationHelper(OutputStream os, Writer w, Properties props, XQSequence seq,
                                           OXMLItem item) throws XQException
    {
        // Errors name the sequence or the item, matching the codes that normalize uses.
        String errorCode = seq != null ? "XQJ-0749" : "XQJ-0748";
        List<OXMLItem> items;
        if (seq != null)
            items = itemsOf(seq);
        else {
            items = new ArrayList<OXMLItem>();
            items.add(item);
        }
        try {
            // A new DOM document from the platform builder owns the nodes; passing it, with
            // fragment set, makes normalize return a fragment, which the transformer serializes as
            // it is.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Node content = normalize(doc, items, true, errorCode);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // Set before the caller's properties, so an omit-xml-declaration property from the
            // caller overrides it.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            if (props != null)
                for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
                    String key = (String) e.nextElement();
                    // Every property name is handed to the transformer, which rejects names it
                    // does not support with IllegalArgumentException, reported as the
                    // serialization error.
                    t.setOutputProperty(key, props.getProperty(key));
                }
            // The writer is used when given, otherwise the stream; neither is closed, only
            // flushed.
            t.transform(new DOMSource(content), w != null ? new StreamResult(w) : new StreamResult(os));
            if (w != null)
                w.flush();
            else
                os.flush();
        } catch (XQException e) {
            throw e;
        } catch (Exception e) {
            throw error(errorCode, e);
        }
    }
}
