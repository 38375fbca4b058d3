// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import java.net.URI;

import javax.xml.namespace.QName;

/**
 * The type of an item. The base type codes are those the implementation maps to the XML Schema
 * type names (1 untyped ... 51 NMTOKENS); the spellings without the underscore name the same codes.
 */
public interface XQItemType extends XQSequenceType {
    int XQITEMKIND_ATOMIC = 1;
    int XQITEMKIND_ATTRIBUTE = 2;
    int XQITEMKIND_COMMENT = 3;
    int XQITEMKIND_DOCUMENT = 4;
    int XQITEMKIND_DOCUMENT_ELEMENT = 5;
    int XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT = 6;
    int XQITEMKIND_ELEMENT = 7;
    int XQITEMKIND_ITEM = 8;
    int XQITEMKIND_NODE = 9;
    int XQITEMKIND_PI = 10;
    int XQITEMKIND_TEXT = 11;
    int XQITEMKIND_SCHEMA_ELEMENT = 12;
    int XQITEMKIND_SCHEMA_ATTRIBUTE = 13;

    int XQBASETYPE_UNTYPED = 1;
    int XQBASETYPE_ANYTYPE = 2;
    int XQBASETYPE_ANYSIMPLETYPE = 3;
    int XQBASETYPE_ANYATOMICTYPE = 4;
    int XQBASETYPE_UNTYPEDATOMIC = 5;
    int XQBASETYPE_DAYTIMEDURATION = 6;
    int XQBASETYPE_YEARMONTHDURATION = 7;
    int XQBASETYPE_ANYURI = 8;
    int XQBASETYPE_BASE64BINARY = 9;
    int XQBASETYPE_BOOLEAN = 10;
    int XQBASETYPE_DATE = 11;
    int XQBASETYPE_INT = 12;
    int XQBASETYPE_INTEGER = 13;
    int XQBASETYPE_SHORT = 14;
    int XQBASETYPE_LONG = 15;
    int XQBASETYPE_DATETIME = 16;
    int XQBASETYPE_DECIMAL = 17;
    int XQBASETYPE_DOUBLE = 18;
    int XQBASETYPE_DURATION = 19;
    int XQBASETYPE_FLOAT = 20;
    int XQBASETYPE_GDAY = 21;
    int XQBASETYPE_GMONTH = 22;
    int XQBASETYPE_GMONTHDAY = 23;
    int XQBASETYPE_GYEAR = 24;
    int XQBASETYPE_GYEARMONTH = 25;
    int XQBASETYPE_HEXBINARY = 26;
    int XQBASETYPE_NOTATION = 27;
    int XQBASETYPE_QNAME = 28;
    int XQBASETYPE_STRING = 29;
    int XQBASETYPE_TIME = 30;
    int XQBASETYPE_BYTE = 31;
    int XQBASETYPE_NONPOSITIVE_INTEGER = 32;
    int XQBASETYPE_NONNEGATIVE_INTEGER = 33;
    int XQBASETYPE_NEGATIVE_INTEGER = 34;
    int XQBASETYPE_POSITIVE_INTEGER = 35;
    int XQBASETYPE_UNSIGNED_LONG = 36;
    int XQBASETYPE_UNSIGNED_INT = 37;
    int XQBASETYPE_UNSIGNED_SHORT = 38;
    int XQBASETYPE_UNSIGNED_BYTE = 39;
    int XQBASETYPE_NORMALIZED_STRING = 40;
    int XQBASETYPE_TOKEN = 41;
    int XQBASETYPE_LANGUAGE = 42;
    int XQBASETYPE_NAME = 43;
    int XQBASETYPE_NCNAME = 44;
    int XQBASETYPE_NMTOKEN = 45;
    int XQBASETYPE_ID = 46;
    int XQBASETYPE_IDREF = 47;
    int XQBASETYPE_ENTITY = 48;
    int XQBASETYPE_IDREFS = 49;
    int XQBASETYPE_ENTITIES = 50;
    int XQBASETYPE_NMTOKENS = 51;

    /**
     * The spellings without the underscore exist only in this stub; the public XQJ XQItemType
     * declares just the underscore names, so code that uses these aliases builds here but not
     * against the real API.
     */
    int XQBASETYPE_NONPOSITIVEINTEGER = XQBASETYPE_NONPOSITIVE_INTEGER;
    int XQBASETYPE_NONNEGATIVEINTEGER = XQBASETYPE_NONNEGATIVE_INTEGER;
    int XQBASETYPE_NEGATIVEINTEGER = XQBASETYPE_NEGATIVE_INTEGER;
    int XQBASETYPE_POSITIVEINTEGER = XQBASETYPE_POSITIVE_INTEGER;
    int XQBASETYPE_UNSIGNEDLONG = XQBASETYPE_UNSIGNED_LONG;
    int XQBASETYPE_UNSIGNEDINT = XQBASETYPE_UNSIGNED_INT;
    int XQBASETYPE_UNSIGNEDSHORT = XQBASETYPE_UNSIGNED_SHORT;
    int XQBASETYPE_UNSIGNEDBYTE = XQBASETYPE_UNSIGNED_BYTE;
    int XQBASETYPE_NORMALIZEDSTRING = XQBASETYPE_NORMALIZED_STRING;

    int getBaseType() throws XQException;

    int getItemKind();

    QName getNodeName() throws XQException;

    String getPIName() throws XQException;

    URI getSchemaURI();

    QName getTypeName() throws XQException;

    boolean isAnonymousType();

    boolean isElementNillable();

    boolean equals(Object o);

    int hashCode();

    String toString();
}
