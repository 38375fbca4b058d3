/*
 * Turns Java values, DOM nodes, document sources and XQJ type descriptions into items, sequences
 * and item types, all bound to the one static context read from the XDBC connection at
 * construction. Atomic values are passed through atomic(), which picks the requested or a default
 * schema type and hands the lexical form to the context's simple type validator. Documents and DOM
 * nodes are instead read as a token stream, optionally type-matched, and then stored by
 * storeItem(), which keeps the first item. Type builders resolve names through the context's type
 * manager and wrap the internal type in an XQJ item type. doOpenCheck() guards the makers, but it
 * throws only when the factory is itself a closed connection.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;

import oracle.xml.util.XMLUtil;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.sequences.Doc;
import oracle.xml.xquery.runtime.typing.GenericCast;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeDocumentNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.types.XQueryTypePINode;
import oracle.xml.xquery.types.XQueryTypeReference;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;
import oracle.xml.xquery.xdbcimpl.XDBCConnection;

import org.w3c.dom.Node;

/**
 * Makes items, sequences and types in the static context of an XDBC connection. Atomic values
 * are made from their lexical form, checked against the requested type by the context's simple
 * type validator; documents are parsed; DOM nodes are copied.
 */
public class OXQCDataFactory
        extends OXQCViewAccessor<OXQCDataFactory.OXQDataFactoryView>
        implements XQDataFactory {

    /**
     * Protected so subclasses can reach it; within this class it is read only by the constructor.
     */
    protected final XDBCConnection xdbcConnection;

    /** The static context items and types are made in. */
    private final Context m_context;

    public OXQCDataFactory(XDBCConnection xdbcConnection) throws XQueryException {
        this.xdbcConnection = xdbcConnection;
        // The context is fetched once here, so every item and type this factory makes belongs to
        // the connection's context as it was at construction.
        m_context = xdbcConnection.getContext();
    }

    // ---------------------------------------------------------------- items

    public OXQCItem createItemFromAtomicValue(String value, XQItemType type) throws XQException {
        doNotNullCheck(value);
        // Unlike the other item makers, this one has no default type, so a type is required; that
        // guarantee is what lets atomic() be called with a null default.
        if (type == null) {
            throw OXQCUtils.createXQException("XQJ-0666");
        }
        return atomic(value, type, null);
    }

    public OXQCItem createItemFromString(String value, XQItemType type) throws XQException {
        doNotNullCheck(value);
        // The string is taken as a lexical form: with no type it becomes an item of
        // OXQCUtils.string, while with a type it is validated as that type, so "12" asked for as
        // xs:integer yields an integer item.
        return atomic(value, type, OXQCUtils.string);
    }

    public OXQCItem createItemFromBoolean(boolean value, XQItemType type) throws XQException {
        // Primitives pass through their decimal string, so true becomes "true"; that text is
        // validated against the requested atomic type, or against OXQCUtils.booleanType when none
        // is given.
        return atomic(String.valueOf(value), type, OXQCUtils.booleanType);
    }

    public OXQCItem createItemFromByte(byte value, XQItemType type) throws XQException {
        // Same pattern: with no type the default is OXQCUtils.byteType, and a requested type must
        // be atomic and must accept the decimal text, such as "-5".
        return atomic(String.valueOf(value), type, OXQCUtils.byteType);
    }

    public OXQCItem createItemFromShort(short value, XQItemType type) throws XQException {
        return atomic(String.valueOf(value), type, OXQCUtils.shortType);
    }

    public OXQCItem createItemFromInt(int value, XQItemType type) throws XQException {
        return atomic(String.valueOf(value), type, OXQCUtils.intType);
    }

    public OXQCItem createItemFromLong(long value, XQItemType type) throws XQException {
        return atomic(String.valueOf(value), type, OXQCUtils.longType);
    }

    public OXQCItem createItemFromFloat(float value, XQItemType type) throws XQException {
        // The float is widened to double and printed by lexical(double), which is where the
        // infinities get their schema spellings.
        return atomic(lexical(value), type, OXQCUtils.floatType);
    }

    public OXQCItem createItemFromDouble(double value, XQItemType type) throws XQException {
        return atomic(lexical(value), type, OXQCUtils.doubleType);
    }

    /** The xs:double lexical form: INF and -INF for the infinities. */
    private static String lexical(double value) {
        // Java prints an infinite double as "Infinity", which no xs:float or xs:double lexical
        // form accepts, so it is mapped to INF and -INF; NaN already prints as "NaN", a valid
        // form, and passes through unchanged.
        if (Double.isInfinite(value)) {
            return value > 0 ? "INF" : "-INF";
        }
        return String.valueOf(value);
    }

    /**
     * A Java object as an item: Boolean, Byte, Short, Integer, Long, Float, Double, BigDecimal,
     * BigInteger, String, byte[] (xs:hexBinary, or xs:base64Binary when asked for), Duration,
     * XMLGregorianCalendar, QName, DOM node, or an item of this implementation.
     */
    public OXQCItem createItemFromObject(Object value, XQItemType type) throws XQException {
        // Null is rejected first; after that the branches are tested in order, the first matching
        // Java class wins, and anything unmatched reaches the final exception.
        doNotNullCheck(value);
        if (value instanceof Boolean) {
            // Boxed primitives are unboxed and delegated, so they get the same default types and
            // lexical forms as the primitive makers.
            return createItemFromBoolean((Boolean) value, type);
        } else if (value instanceof Byte) {
            return createItemFromByte((Byte) value, type);
        } else if (value instanceof Short) {
            return createItemFromShort((Short) value, type);
        } else if (value instanceof Integer) {
            return createItemFromInt((Integer) value, type);
        } else if (value instanceof Long) {
            return createItemFromLong((Long) value, type);
        } else if (value instanceof Float) {
            return createItemFromFloat((Float) value, type);
        } else if (value instanceof Double) {
            return createItemFromDouble((Double) value, type);
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, which the xs:decimal lexical form does not
            // allow: new BigDecimal("1E+3") is passed as "1000", not "1E+3".
            return atomic(((BigDecimal) value).toPlainString(), type, OXQCUtils.decimal);
        } else if (value instanceof BigInteger) {
            return atomic(value.toString(), type, OXQCUtils.integer);
        } else if (value instanceof String) {
            return atomic((String) value, type, OXQCUtils.string);
        } else if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            // With a null type the name is xs:hexBinary, so the base64 branch below is taken only
            // for a requested type that derives from xs:base64Binary.
            QName typeName = type == null ? OXQCUtils.hexBinary : type.getTypeName();
            if (isDerivedFrom(typeName, OXQCUtils.base64Binary)) {
                // The bytes are encoded to base64 text and validated against the requested type;
                // the null default is never reached here because this branch always has a type.
                return atomic(XMLUtil.printBase64Binary(bytes), type, null);
            }
            // Any other requested type is refused, so a byte[] asked for as xs:string fails
            // instead of being printed.
            if (!isDerivedFrom(typeName, OXQCUtils.hexBinary)) {
                throw OXQCUtils.createXQException("XQJ-0629");
            }
            // The hexBinary token is built straight from the bytes, with no lexical round trip
            // through the validator.
            return item(BasicTokenFactory.INSTANCE.createHexBinary(bytes));
        } else if (value instanceof Duration) {
            // an xs:duration, cast to the type when one is given
            OXQCItem item = atomic(value.toString(), null, OXQCUtils.duration);
            // The value is first made an xs:duration item from its toString() form, such as
            // "P1Y2M"; with no type, that item is the result.
            if (type == null) {
                return item;
            }
            // A requested type must be atomic; the duration item is then cast to it, so P1Y2M
            // asked for as xs:yearMonthDuration becomes that type by casting rather than by
            // revalidating text.
            if (type.getItemKind() != XQItemType.XQITEMKIND_ATOMIC) {
                throw OXQCUtils.createXQException("XQJ-0665");
            }
            try {
                XQueryType target = m_context.getTypeManager().findType(
                        BasicTokenFactory.INSTANCE.createQName(type.getTypeName()));
                // The same context serves as both contexts of the cast, and a cast the runtime
                // refuses surfaces as an XQException.
                return item(new GenericCast(m_context, m_context, target, null).cast(item.getToken()));
            } catch (XQueryException e) {
                throw OXQCUtils.createXQException(e);
            }
        } else if (value instanceof XMLGregorianCalendar) {
            XMLGregorianCalendar c = (XMLGregorianCalendar) value;
            QName dflt;
            try {
                // getXMLSchemaType derives the default type from the fields that are set, so year,
                // month and day alone give xs:date; it throws IllegalStateException when the set
                // fields match no schema date or time type, and that is reported as an
                // XQException.
                dflt = c.getXMLSchemaType();
            } catch (RuntimeException e) {
                throw OXQCUtils.createXQException("XQJ-0664", e);
            }
            // toXMLFormat supplies the lexical form, so a requested type such as xs:dateTime must
            // still accept that text in the validator.
            return atomic(c.toXMLFormat(), type, dflt);
        } else if (value instanceof QName) {
            // A null type means xs:QName; a given type must be xs:QName or derive from it, which
            // isDerivedFrom checks through the type manager.
            if (type != null && !isDerivedFrom(type.getTypeName(), OXQCUtils.QNameType)) {
                throw OXQCUtils.createXQException("XQJ-0665");
            }
            // The token is built straight from the QName object, without going through the
            // validator.
            return item(BasicTokenFactory.INSTANCE.createQName((QName) value));
        } else if (value instanceof Node) {
            // DOM nodes are tested before XQItem, and each of the two paths builds a new item
            // rather than returning the argument.
            return createItemFromNode((Node) value, type);
        } else if (value instanceof XQItem) {
            return createItem((XQItem) value);
        }
        // Classes not listed above, such as java.util.Date or Character, are rejected here.
        throw OXQCUtils.createXQException("XQJ-0665");
    }

    /**
     * A copy of the DOM node, checked against the type when one is given.
     */
    public OXQCItem createItemFromNode(Node value, XQItemType type) throws XQException {
        doNotNullCheck(value);
        doOpenCheck();
        try {
            // The DOM node is read as a token stream; with a type, the stream is wrapped by
            // typeMatch before it is stored, so the stored item is the checked one.
            TokenIterator it = OXQCUtils.getTokenIteratorForDOM(m_context, value);
            if (type != null) {
                it = OXQCUtils.typeMatch(it, type, null);
            }
            return storeItem(it);
        } catch (XQueryException e) {
            // Query errors here become XQJ query exceptions, whereas atomic() reports through
            // createXQException.
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    public OXQCItem createItemFromDocument(String value, String baseURI, XQItemType type) throws XQException {
        doNotNullCheck(value);
        // The string is the document text itself and is read through a StringReader.
        return document(new java.io.StringReader(value), baseURI, type);
    }

    public OXQCItem createItemFromDocument(Reader value, String baseURI, XQItemType type) throws XQException {
        doNotNullCheck(value);
        return document(value, baseURI, type);
    }

    public OXQCItem createItemFromDocument(InputStream value, String baseURI, XQItemType type) throws XQException {
        doNotNullCheck(value);
        return document(value, baseURI, type);
    }

    public OXQCItem createItemFromDocument(XMLStreamReader value, XQItemType type) throws XQException {
        doNotNullCheck(value);
        // A stream reader carries no base URI, so null is passed.
        return document(value, null, type);
    }

    public OXQCItem createItemFromDocument(Source value, XQItemType type) throws XQException {
        doNotNullCheck(value);
        // The Source's system ID, which may be null, serves as the base URI.
        return document(value, value.getSystemId(), type);
    }

    /**
     * Parses a document from any data an entity can hold (a Reader, InputStream, XMLStreamReader,
     * Source, ...). A given type must be a document-element type; the document is matched (or,
     * for a schema element, validated) against it.
     */
    OXQCItem createItemFromDocument(OXQEntity entity, XQItemType type) throws XQException {
        doNotNullCheck(entity);
        doOpenCheck();
        // The type is checked before parsing, so a wrong kind of type fails without the entity
        // being read.
        doDocumentTypeCheck(type);
        try {
            // Unlike document(), the entity is used as given and no base URI is passed.
            TokenIterator it = Doc.createDocumentIterator(entity, null, m_context, m_context,
                    BasicTokenFactory.INSTANCE, null, false).getIterator();
            if (type != null) {
                it = OXQCUtils.typeMatchOrValidateDocument(type, it, null);
            }
            return storeItem(it);
        } catch (XQueryException e) {
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    /**
     * Shared by the public document makers, each of which has already rejected null data; the data
     * is wrapped in an OXQEntity for the document iterator, and the parsed stream is optionally
     * matched and then stored.
     */
    private OXQCItem document(Object data, String baseURI, XQItemType type) throws XQException {
        doOpenCheck();
        doDocumentTypeCheck(type);
        try {
            TokenIterator it = Doc.createDocumentIterator(new OXQEntity(data), baseURI, m_context, m_context,
                    BasicTokenFactory.INSTANCE, null, false).getIterator();
            if (type != null) {
                it = OXQCUtils.typeMatchOrValidateDocument(type, it, null);
            }
            return storeItem(it);
        } catch (XQueryException e) {
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    private void doDocumentTypeCheck(XQItemType type) throws XQException {
        // A null type skips the check; any type other than the two document-element kinds is
        // refused, so even the plain type from createDocumentType() fails here.
        if (type != null && type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT
                && type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT) {
            throw OXQCUtils.createXQException("XQJ-0649");
        }
    }

    /**
     * A copy of an item of this implementation.
     */
    public OXQCItem createItem(XQItem value) throws XQException {
        doNotNullCheck(value);
        doOpenCheck();
        // Only this implementation's items carry a token to copy, so items of other XQJ
        // implementations are refused.
        if (!(value instanceof OXQCItem)) {
            throw OXQCUtils.createXQException("XQJ-0630");
        }
        // A closed item is refused before its token is read.
        if (value.isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0627");
        }
        try {
            return item(OXQCUtils.copyItemToken(((OXQCItem) value).getToken()));
        } catch (XQueryException e) {
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    /**
     * The first item of the tokens, stored in memory.
     */
    public OXQCItem createItemFromTokenIterator(TokenIterator tokens) throws XQException {
        doNotNullCheck(tokens);
        try {
            // There is no open check on this path; the tokens are stored and only the first item
            // is kept, so any further items in the iterator are not part of the result.
            return storeItem(tokens);
        } catch (XQueryException e) {
            throw OXQCUtils.createXQQueryException(e);
        }
    }

    /**
     * A scrollable sequence of the items from the current position of the given sequence on.
     */
    public XQSequence createSequence(XQSequence value) throws XQException {
        // A null sequence gets its own error, raised before the open check.
        if (value == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }
        doOpenCheck();
        if (value.isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0601");
        }
        List<XQItem> items = new ArrayList<XQItem>();
        // A sequence already positioned contributes its current item first, and next() then walks
        // the rest; a sequence on its second of four items therefore gives items two to four and
        // is left past its end.
        if (value.isOnItem()) {
            items.add(value.getItem());
        }
        while (value.next()) {
            items.add(value.getItem());
        }
        // The items are gathered eagerly into a list before the new sequence is built over its
        // iterator.
        return new OXQCSequence(items.iterator(), this, m_context);
    }

    /**
     * A scrollable sequence of the objects of the iterator, each made an item as by
     * {@link #createItemFromObject}.
     */
    public XQSequence createSequence(Iterator i) throws XQException {
        if (i == null) {
            throw OXQCUtils.createXQException("XQJ-0654");
        }
        doOpenCheck();
        // The iterator is handed over as is; unlike the other overload, nothing is read from it
        // here.
        return new OXQCSequence(i, this, m_context);
    }

    private OXQCItem item(Token token) {
        return new OXQCItem(token, m_context);
    }

    private OXQCItem storeItem(TokenIterator it) throws XQueryException {
        return item(OXQCUtils.store(it, true).get(0));
    }

    /**
     * An atomic item from its lexical form: of the requested type, or of the default type when
     * none is requested.
     */
    private OXQCItem atomic(String lexical, XQItemType type, QName defaultType) throws XQException {
        // The primitive, string and lexical makers rely on this open check rather than doing their
        // own.
        doOpenCheck();
        QName typeName;
        // defaultType may be null only for callers that guarantee a non-null type, as
        // createItemFromAtomicValue and the base64 branch do.
        if (type == null) {
            typeName = defaultType;
        } else {
            // Node, document and other non-atomic item types are refused, so createItemFromInt
            // with an element type fails here.
            if (type.getItemKind() != XQItemType.XQITEMKIND_ATOMIC) {
                throw OXQCUtils.createXQException("XQJ-0665");
            }
            typeName = type.getTypeName();
        }
        // The test uses the resolved name, so it applies whether xs:untypedAtomic was requested or
        // came as the default.
        if (OXQCUtils.untypedAtomic.equals(typeName)) {
            // not a schema type: nothing to validate
            return item(BasicTokenFactory.INSTANCE.createUntypedAtomic(lexical.toCharArray()));
        }
        try {
            QNameToken typeToken = BasicTokenFactory.INSTANCE.createQName(typeName);
            // The validator checks the lexical form against the type and returns a typed token in
            // one step; its XQueryException is reported as a plain XQException.
            return item(m_context.getSimpleXMLValidator(m_context).validate(lexical, typeToken,
                    BasicTokenFactory.INSTANCE));
        } catch (XQueryException e) {
            throw OXQCUtils.createXQException(e);
        }
    }

    /** True when the named type is the given one or derives from it. */
    private boolean isDerivedFrom(QName typeName, QName ancestor) {
        // An unknown name on either side gives false rather than an error, so the callers then
        // treat the requested type as not matching.
        XQueryTypeManager manager = m_context.getTypeManager();
        XQueryType type = manager.findType(BasicTokenFactory.INSTANCE.createQName(typeName));
        XQueryType other = manager.findType(BasicTokenFactory.INSTANCE.createQName(ancestor));
        return type != null && other != null && type.isSubtypeOf(other);
    }

    // ---------------------------------------------------------------- types

    public XQItemType createAtomicType(int baseType) throws XQException {
        doOpenCheck();
        doAtomicBaseTypeCheck(baseType);
        // The range check above guards getTypeNameForBaseType; the predefined name it returns must
        // also be known to the context's type manager.
        return itemType(namedType(OXQCUtils.getTypeNameForBaseType(baseType)), null);
    }

    public XQItemType createAtomicType(int baseType, QName typeName, URI schemaURI) throws XQException {
        doOpenCheck();
        doAtomicBaseTypeCheck(baseType);
        // Without a type name the base type alone decides; a schema URI then has nothing to
        // qualify and is refused.
        if (typeName == null) {
            if (schemaURI != null) {
                throw OXQCUtils.createXQException("XQJ-0684");
            }
            return createAtomicType(baseType);
        }
        // A user-defined name passes doTypeNameCheck and only has to be known to the type manager.
        doTypeNameCheck(baseType, typeName);
        return itemType(namedType(typeName), schemaURI);
    }

    private void doAtomicBaseTypeCheck(int baseType) throws XQException {
        // The base type constants also cover untyped, complex and list types; the cases named here
        // cannot be atomic item types. The default branch refuses anything outside
        // UNTYPED..NMTOKENS, which relies on those two being the lowest and highest constants.
        switch (baseType) {
        case XQItemType.XQBASETYPE_UNTYPED:
        case XQItemType.XQBASETYPE_ANYTYPE:
        case XQItemType.XQBASETYPE_ANYSIMPLETYPE:
        case XQItemType.XQBASETYPE_IDREFS:
        case XQItemType.XQBASETYPE_ENTITIES:
        case XQItemType.XQBASETYPE_NMTOKENS:
            throw OXQCUtils.createXQException("XQJ-0657");
        default:
            if (baseType < XQItemType.XQBASETYPE_UNTYPED || baseType > XQItemType.XQBASETYPE_NMTOKENS) {
                throw OXQCUtils.createXQException("XQJ-0657");
            }
        }
    }

    /** A predefined type name must be the one of the base type. */
    private void doTypeNameCheck(int baseType, QName typeName) throws XQException {
        // Only predefined names are compared, so base type XQBASETYPE_INT with the name xs:string
        // fails, while a user-defined name passes whatever the base type.
        if (OXQCUtils.isPredefined(typeName) && !OXQCUtils.getTypeNameForBaseType(baseType).equals(typeName)) {
            throw OXQCUtils.createXQException("XQJ-0658");
        }
    }

    public XQItemType createAttributeType(QName nodeName, int baseType) throws XQException {
        return createAttributeType(nodeName, baseType, null, null);
    }

    public XQItemType createAttributeType(QName nodeName, int baseType, QName typeName, URI schemaURI)
            throws XQException {
        doOpenCheck();
        // Attribute content cannot be xs:untyped or xs:anyType, so those base types are refused.
        if (baseType == XQItemType.XQBASETYPE_UNTYPED || baseType == XQItemType.XQBASETYPE_ANYTYPE) {
            throw OXQCUtils.createXQException("XQJ-0671");
        }
        if (typeName == null && schemaURI != null) {
            throw OXQCUtils.createXQException("XQJ-0672");
        }
        // The base type names the content only when no type name is given; a null nodeName becomes
        // a wildcard through nameTest.
        if (typeName == null) {
            typeName = OXQCUtils.getTypeNameForBaseType(baseType);
        } else {
            doTypeNameCheck(baseType, typeName);
        }
        XQueryType content = namedType(typeName);
        return itemType(XQueryType.of(XQueryTypeAttributeNode.of(nameTest(nodeName), false,
                XQueryTypeReference.of(content)), typeManager()), schemaURI);
    }

    public XQItemType createSchemaAttributeType(QName nodeName, int baseType, URI schemaURI) throws XQException {
        doOpenCheck();
        if (baseType == XQItemType.XQBASETYPE_UNTYPED || baseType == XQItemType.XQBASETYPE_ANYTYPE) {
            throw OXQCUtils.createXQException("XQJ-0673");
        }
        if (nodeName == null) {
            throw OXQCUtils.createXQException("XQJ-0674");
        }
        // The type comes from the attribute declaration the type manager knows under that name;
        // baseType serves only the check above.
        XQueryType type = typeManager().findAttribute(BasicTokenFactory.INSTANCE.createQName(nodeName));
        if (type == null) {
            throw OXQCUtils.createXQException("XQJ-0658");
        }
        return itemType(type, schemaURI);
    }

    public XQItemType createElementType(QName nodeName, int baseType) throws XQException {
        return createElementType(nodeName, baseType, null, null, false);
    }

    public XQItemType createElementType(QName nodeName, int baseType, QName typeName, URI schemaURI,
            boolean allowNill) throws XQException {
        doOpenCheck();
        if (typeName == null && schemaURI != null) {
            throw OXQCUtils.createXQException("XQJ-0684");
        }
        if (typeName == null) {
            typeName = OXQCUtils.getTypeNameForBaseType(baseType);
        } else {
            doTypeNameCheck(baseType, typeName);
        }
        // allowNill makes the element type nillable, and a null nodeName matches any element name.
        return itemType(elementType(nodeName, namedType(typeName), allowNill), schemaURI);
    }

    public XQItemType createSchemaElementType(QName nodeName, int baseType, URI schemaURI) throws XQException {
        doOpenCheck();
        if (nodeName == null) {
            throw OXQCUtils.createXQException("XQJ-0685");
        }
        // As for schema attributes, the declared element is looked up by name, and an undeclared
        // name fails.
        XQueryType type = typeManager().findElement(BasicTokenFactory.INSTANCE.createQName(nodeName));
        if (type == null) {
            throw OXQCUtils.createXQException("XQJ-0658");
        }
        return itemType(type, schemaURI);
    }

    public XQItemType createDocumentElementType(XQItemType elementType) throws XQException {
        doOpenCheck();
        if (elementType == null) {
            throw OXQCUtils.createXQException("XQJ-0680");
        }
        // Only a plain element type is accepted here; a schema-element type goes to
        // createDocumentSchemaElementType.
        if (elementType.getItemKind() != XQItemType.XQITEMKIND_ELEMENT) {
            throw OXQCUtils.createXQException("XQJ-0681");
        }
        return documentType(elementType);
    }

    public XQItemType createDocumentSchemaElementType(XQItemType elementType) throws XQException {
        doOpenCheck();
        if (elementType == null) {
            throw OXQCUtils.createXQException("XQJ-0682");
        }
        if (elementType.getItemKind() != XQItemType.XQITEMKIND_SCHEMA_ELEMENT) {
            throw OXQCUtils.createXQException("XQJ-0683");
        }
        return documentType(elementType);
    }

    private XQItemType documentType(XQItemType elementType) throws XQException {
        try {
            // The XQJ type is turned back into the internal type and wrapped in a document node
            // type, and the element's schema URI is carried over.
            XQueryType element = OXQCXQuerySequenceType.getXQueryType(elementType);
            return itemType(XQueryType.of(XQueryTypeDocumentNode.of(element), typeManager()),
                    elementType.getSchemaURI());
        } catch (XQueryException e) {
            throw OXQCUtils.createXQException(e);
        }
    }

    public XQItemType createDocumentType() throws XQException {
        doOpenCheck();
        return itemType(XQueryType.DOCUMENT, null);
    }

    public XQItemType createCommentType() throws XQException {
        doOpenCheck();
        return itemType(XQueryType.COMMENT, null);
    }

    public XQItemType createTextType() throws XQException {
        doOpenCheck();
        return itemType(XQueryType.TEXT, null);
    }

    public XQItemType createNodeType() throws XQException {
        doOpenCheck();
        return itemType(XQueryType.NODE, null);
    }

    public XQItemType createItemType() throws XQException {
        doOpenCheck();
        return itemType(XQueryType.ITEM, null);
    }

    /** A null target matches any processing instruction. */
    public XQItemType createProcessingInstructionType(String piTarget) throws XQException {
        doOpenCheck();
        NameTest test = piTarget == null ? new NameTest(NameTest.WILDCARD, null, null)
                : new NameTest(NameTest.EMPTY_CONSTANT, null, piTarget);
        return itemType(XQueryType.of(XQueryTypePINode.of(test), typeManager()), null);
    }

    public XQSequenceType createSequenceType(XQItemType item, int occurrence) throws XQException {
        doOpenCheck();
        // A null item is allowed only with OCC_EMPTY, and OCC_EMPTY is refused with an item, so
        // the two always go together.
        if (item == null && occurrence != XQSequenceType.OCC_EMPTY) {
            throw OXQCUtils.createXQException("XQJ-0686");
        }
        if (item != null && occurrence == XQSequenceType.OCC_EMPTY) {
            throw OXQCUtils.createXQException("XQJ-0687");
        }
        int quantifier;
        switch (occurrence) {
        case XQSequenceType.OCC_EMPTY:
            // The empty sequence type needs no item, which is null on this path.
            return OXQCXQuerySequenceType.createType(XQueryType.EMPTY_SEQ, m_context);
        case XQSequenceType.OCC_EXACTLY_ONE:
            quantifier = XQueryType.QUANT_ONE;
            break;
        case XQSequenceType.OCC_ZERO_OR_ONE:
            quantifier = XQueryType.QUANT_QUES;
            break;
        case XQSequenceType.OCC_ONE_OR_MORE:
            // Each other occurrence becomes a quantifier on the item type, so OCC_ONE_OR_MORE with
            // an element type gives element()+.
            quantifier = XQueryType.QUANT_PLUS;
            break;
        case XQSequenceType.OCC_ZERO_OR_MORE:
            quantifier = XQueryType.QUANT_STAR;
            break;
        default:
            // Occurrence values outside the four XQJ constants are rejected.
            throw OXQCUtils.createXQException("XQJ-0688");
        }
        return OXQCXQuerySequenceType.createType(
                XQueryType.of(OXQCXQuerySequenceType.getXQueryType(item), quantifier), m_context);
    }

    private XQueryTypeManager typeManager() {
        return m_context.getTypeManager();
    }

    private XQItemType itemType(XQueryType type, URI schemaURI) {
        return new OXQCXQueryItemType(type, m_context, schemaURI);
    }

    /** The named type known to the context. */
    private XQueryType namedType(QName typeName) throws XQException {
        // The atomic, attribute and element builders resolve names here, so an unknown name fails
        // the same way in each of them.
        XQueryType type = typeManager().findType(BasicTokenFactory.INSTANCE.createQName(typeName));
        if (type == null) {
            throw OXQCUtils.createXQException("XQJ-0658");
        }
        return type;
    }

    private XQueryType elementType(QName nodeName, XQueryType content, boolean nillable) {
        return XQueryType.of(XQueryTypeElementNode.of(nameTest(nodeName), false, nillable,
                XQueryTypeReference.of(content), null), typeManager());
    }

    /** A name test for the name, or for any name when it is null. */
    private static NameTest nameTest(QName name) {
        if (name == null) {
            // A null name gives a wildcard test that matches any name.
            return new NameTest(NameTest.WILDCARD, null, null);
        }
        return new NameTest(BasicTokenFactory.INSTANCE.createQName(name));
    }

    // ---------------------------------------------------------------- checks

    private void doNotNullCheck(Object o) throws XQException {
        if (o == null) {
            throw OXQCUtils.createXQException("XQJ-0650");
        }
    }

    /** A connection, which is also a data factory, makes nothing once closed. */
    private void doOpenCheck() throws XQException {
        // For a factory that is not a connection, the instanceof test is false and nothing is
        // checked.
        if (this instanceof OXQCConnection && ((OXQCConnection) this).isClosed()) {
            throw OXQCUtils.createXQException("XQJ-0617");
        }
    }

    // ---------------------------------------------------------------- view

    @Override
    protected OXQDataFactoryView createOXQView() {
        // The default view simply hands back this factory.
        return new OXQDataFactoryView() {
            @Override
            public OXQCDataFactory getXQView() {
                return OXQCDataFactory.this;
            }
        };
    }

    /**
     * The extension view of a data factory. Its subclasses add the extensions of the objects
     * that are also data factories.
     */
    abstract class OXQDataFactoryView {
        public abstract OXQCDataFactory getXQView();
    }
}
