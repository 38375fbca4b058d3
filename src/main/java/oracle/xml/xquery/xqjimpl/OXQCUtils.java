/*
 * Static helpers for the XQJ layer. It holds fixed xs: type-name constants and maps XQJ base-type
 * codes to them. It converts between XQJ sequences, items and DOM nodes and the engine's internal
 * TokenIterators, and bridges StAX reader events to SAX handler calls. It derives XQuery types and
 * XQJ item kinds from tokens, checks ranges, and wraps iterators with type matching or schema
 * validation. It also turns internal errors into XQException or XQQueryException, and stores token
 * streams in memory or in page-managed binary storage. The only shared state is the set of QName
 * constants, which is filled once when the class loads and only read afterwards.
 */
package oracle.xml.xquery.xqjimpl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xquery.XQCancelledException;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemAccessor;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQSequence;

import oracle.xml.scalable.PageManager;
import oracle.xml.xquery.adapter.beabinxml.store.BinXMLDataSource;
import oracle.xml.xquery.adapter.beabinxml.util.PageManagerBinaryStore;
import oracle.xml.xquery.adapter.dom.DomConversionConfig;
import oracle.xml.xquery.adapter.dom.DomDataSource;
import oracle.xml.xquery.adapter.dom.DomNodeIdentifier;
import oracle.xml.xquery.compiler.CompilerTools;
import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.datetime.TimezonedQuantity;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.exceptions.XQueryUserException;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.node.DeflateRec;
import oracle.xml.xquery.runtime.typing.SeqTypeMatching;
import oracle.xml.xquery.runtime.uri.AnyURI;
import oracle.xml.xquery.runtime.util.CloseableResource;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.ValidatingIterator;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.store.AbstractDataSource;
import oracle.xml.xquery.store.AbstractStore;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.storeimpl.adv.AdvMutableSource;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginDocumentToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.IntegerToken;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.URIToken;
import oracle.xml.xquery.tokens.types.TokenTypeMapper;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.types.XQueryTypeAttributeNode;
import oracle.xml.xquery.types.XQueryTypeDocumentNode;
import oracle.xml.xquery.types.XQueryTypeElementNode;
import oracle.xml.xquery.types.XQueryTypeManager;
import oracle.xml.xquery.types.XQueryTypePINode;
import oracle.xml.xquery.types.XQueryTypeReference;
import oracle.xml.xquery.util.Pair;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

public class OXQCUtils {

  /**
   * Each of the following type-name constants uses the XML Schema namespace with prefix "xs".
   * getTypeNameForBaseType returns these exact instances, and the types set holds all of them.
   */
  public static final QName untyped =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "untyped", "xs");

  public static final QName anyType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "anyType", "xs");

  public static final QName anySimpleType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "anySimpleType", "xs");

  public static final QName anyAtomicType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "anyAtomicType", "xs");

  public static final QName untypedAtomic =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "untypedAtomic", "xs");

  public static final QName dayTimeDuration =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "dayTimeDuration", "xs");

  public static final QName yearMonthDuration =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "yearMonthDuration", "xs");

  public static final QName anyURI =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "anyURI", "xs");

  public static final QName base64Binary =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "base64Binary", "xs");

  public static final QName booleanType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "boolean", "xs");

  public static final QName date =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "date", "xs");

  public static final QName intType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "int", "xs");

  public static final QName integer =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "integer", "xs");

  public static final QName shortType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "short", "xs");

  public static final QName longType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "long", "xs");

  public static final QName dateTime =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "dateTime", "xs");

  public static final QName decimal =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "decimal", "xs");

  public static final QName doubleType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "double", "xs");

  public static final QName duration =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "duration", "xs");

  public static final QName floatType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "float", "xs");

  public static final QName gDay =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "gDay", "xs");

  public static final QName gMonth =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "gMonth", "xs");

  public static final QName gMonthDay =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "gMonthDay", "xs");

  public static final QName gYear =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "gYear", "xs");

  public static final QName gYearMonth =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "gYearMonth", "xs");

  public static final QName hexBinary =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "hexBinary", "xs");

  public static final QName NOTATION =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "NOTATION", "xs");

  public static final QName QNameType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "QName", "xs");

  public static final QName string =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "string", "xs");

  public static final QName time =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "time", "xs");

  public static final QName byteType =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "byte", "xs");

  public static final QName nonPositiveInteger =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "nonPositiveInteger", "xs");

  public static final QName nonNegativeInteger =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "nonNegativeInteger", "xs");

  public static final QName negativeInteger =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "negativeInteger", "xs");

  public static final QName positiveInteger =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "positiveInteger", "xs");

  public static final QName unsignedLong =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "unsignedLong", "xs");

  public static final QName unsignedInt =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "unsignedInt", "xs");

  public static final QName unsignedShort =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "unsignedShort", "xs");

  public static final QName unsignedByte =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "unsignedByte", "xs");

  public static final QName normalizedString =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "normalizedString", "xs");

  public static final QName token =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "token", "xs");

  public static final QName language =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "language", "xs");

  public static final QName Name =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "Name", "xs");

  public static final QName NCName =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "NCName", "xs");

  public static final QName NMTOKEN =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "NMTOKEN", "xs");

  public static final QName ID =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "ID", "xs");

  public static final QName IDREF =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "IDREF", "xs");

  public static final QName ENTITY =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "ENTITY", "xs");

  public static final QName IDREFS =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "IDREFS", "xs");

  public static final QName ENTITIES =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "ENTITIES", "xs");

  public static final QName NMTOKENS =
      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "NMTOKENS", "xs");

  /**
   * Chooses the target range that getRangeCheckedLong checks a value against.
   */
  public enum Type { BYTE, SHORT, INT, LONG };

  /**
   * Holds all 51 constants declared above. Lookups go through QName.equals, which compares
   * namespace URI and local part but not the prefix.
   */
  static final HashSet<QName> types = new HashSet<QName>(51);

  static {
    // Runs once at class load, so the set is complete before any call to isPredefined.
    types.add(untyped);
    types.add(anyType);
    types.add(anySimpleType);
    types.add(anyAtomicType);
    types.add(untypedAtomic);
    types.add(dayTimeDuration);
    types.add(yearMonthDuration);
    types.add(anyURI);
    types.add(base64Binary);
    types.add(booleanType);
    types.add(date);
    types.add(intType);
    types.add(integer);
    types.add(shortType);
    types.add(longType);
    types.add(dateTime);
    types.add(decimal);
    types.add(doubleType);
    types.add(duration);
    types.add(floatType);
    types.add(gDay);
    types.add(gMonth);
    types.add(gMonthDay);
    types.add(gYear);
    types.add(gYearMonth);
    types.add(hexBinary);
    types.add(NOTATION);
    types.add(QNameType);
    types.add(string);
    types.add(time);
    types.add(byteType);
    types.add(nonPositiveInteger);
    types.add(nonNegativeInteger);
    types.add(negativeInteger);
    types.add(positiveInteger);
    types.add(unsignedLong);
    types.add(unsignedInt);
    types.add(unsignedShort);
    types.add(unsignedByte);
    types.add(normalizedString);
    types.add(token);
    types.add(language);
    types.add(Name);
    types.add(NCName);
    types.add(NMTOKEN);
    types.add(ID);
    types.add(IDREF);
    types.add(ENTITY);
    types.add(IDREFS);
    types.add(ENTITIES);
    types.add(NMTOKENS);
  }

  // Maps an XQJ base type code to its xs: type name.
  static QName getTypeNameForBaseType(int baseType) throws XQException {
    QName sqType;
    // Codes 1 to 51 map in declaration order to the constants above. For example, 12 gives xs:int
    // and 29 gives xs:string. Any other code, including 0 or a negative value, falls to the
    // default and raises XQJ-0734.
    switch (baseType) {
      case 1:
        sqType = untyped;
        break;
      case 2:
        sqType = anyType;
        break;
      case 3:
        sqType = anySimpleType;
        break;
      case 4:
        sqType = anyAtomicType;
        break;
      case 5:
        sqType = untypedAtomic;
        break;
      case 6:
        sqType = dayTimeDuration;
        break;
      case 7:
        sqType = yearMonthDuration;
        break;
      case 8:
        sqType = anyURI;
        break;
      case 9:
        sqType = base64Binary;
        break;
      case 10:
        sqType = booleanType;
        break;
      case 11:
        sqType = date;
        break;
      case 12:
        sqType = intType;
        break;
      case 13:
        sqType = integer;
        break;
      case 14:
        sqType = shortType;
        break;
      case 15:
        sqType = longType;
        break;
      case 16:
        sqType = dateTime;
        break;
      case 17:
        sqType = decimal;
        break;
      case 18:
        sqType = doubleType;
        break;
      case 19:
        sqType = duration;
        break;
      case 20:
        sqType = floatType;
        break;
      case 21:
        sqType = gDay;
        break;
      case 22:
        sqType = gMonth;
        break;
      case 23:
        sqType = gMonthDay;
        break;
      case 24:
        sqType = gYear;
        break;
      case 25:
        sqType = gYearMonth;
        break;
      case 26:
        sqType = hexBinary;
        break;
      case 27:
        sqType = NOTATION;
        break;
      case 28:
        sqType = QNameType;
        break;
      case 29:
        sqType = string;
        break;
      case 30:
        sqType = time;
        break;
      case 31:
        sqType = byteType;
        break;
      case 32:
        sqType = nonPositiveInteger;
        break;
      case 33:
        sqType = nonNegativeInteger;
        break;
      case 34:
        sqType = negativeInteger;
        break;
      case 35:
        sqType = positiveInteger;
        break;
      case 36:
        sqType = unsignedLong;
        break;
      case 37:
        sqType = unsignedInt;
        break;
      case 38:
        sqType = unsignedShort;
        break;
      case 39:
        sqType = unsignedByte;
        break;
      case 40:
        sqType = normalizedString;
        break;
      case 41:
        sqType = token;
        break;
      case 42:
        sqType = language;
        break;
      case 43:
        sqType = Name;
        break;
      case 44:
        sqType = NCName;
        break;
      case 45:
        sqType = NMTOKEN;
        break;
      case 46:
        sqType = ID;
        break;
      case 47:
        sqType = IDREF;
        break;
      case 48:
        sqType = ENTITY;
        break;
      case 49:
        sqType = IDREFS;
        break;
      case 50:
        sqType = ENTITIES;
        break;
      case 51:
        sqType = NMTOKENS;
        break;
      default:
        throw createXQException("XQJ-0734");
    }
    return sqType;
  }

  public static boolean isPredefined(QName qName) {
    // The prefix is ignored, so a QName in the XML Schema namespace with local part "int" and
    // prefix "foo" returns true. A listed local part in any other namespace returns false.
    return types.contains(qName);
  }

  /***************************************************
   * XQJ to internal API conversion helpers.
   ***************************************************/

  public static XQSequence convert(TokenIterator seqIter, Context context) {
    // Wraps the internal iterator and its context in a new OXQCSequence. The third constructor
    // argument is always false here.
    return new OXQCSequence(seqIter, context, false);
  }
  
  public static TokenIterator convert(XQSequence seq) throws XQueryException {
    // Only this implementation's sequences carry a TokenIterator. Any other XQSequence is rejected
    // with an IllegalArgumentException carrying XQJ-0628, and so is null, because instanceof is
    // false for null.
    if (!(seq instanceof OXQCSequence)) {
      throw new IllegalArgumentException(OXQCConnection.getMesg().getMessage0("XQJ-0628"));
    }
    return (((OXQCSequence)seq).getSeqIter());
  }

  public static TokenIterator convert(XQItem item) throws XQException {
    // Items from another XQJ implementation, and null, are rejected with an
    // IllegalArgumentException carrying XQJ-0630.
    if (!(item instanceof OXQCItem)) {
      throw new IllegalArgumentException(OXQCConnection.getMesg().getMessage0("XQJ-0630"));
    }
    return convertInternalItem((OXQCItem)item);
  }
  
  public static TokenIterator getItemIterator(XQItemAccessor item) throws XQException {
    // Same as the two-argument form with initialState false, so the sequence is never advanced by
    // this overload.
    return getItemIterator(item, false);
  }
  
  public static TokenIterator getItemIterator(XQItemAccessor item, boolean initialState) throws XQException {
    // Items go through convert. An OXQCSequence yields its current item. Any other accessor gets
    // an IllegalArgumentException with no message.
    if (item instanceof XQItem) {
      return convert((XQItem)item);
    }
    	
    else if (item instanceof  OXQCSequence) {
      OXQCSequence seq = (OXQCSequence) item;
      // When asked for the initial state and the cursor is still before the first item, it
      // advances once so that getItemAsTokenIterator has a current item. The boolean result of
      // next is not checked.
      if (initialState && seq.isBeforeFirstInternal()) {
        seq.next();  
      }        
      return seq.getItemAsTokenIterator();
    }
    else throw new IllegalArgumentException();
  }

  public static TokenIterator convertInternalItem(OXQCItem item) throws XQException {
    // The item's token is served as a one-token ConstantIterator.
    Token token = item.getToken();
    return (new ConstantIterator(token));
  }
  
  public static Object convertToObject(XQSequence xqsequence) throws XQException {
    // Only the first item is read, and the sequence is left positioned on it. An empty sequence
    // raises XQJ-0753.
    if (xqsequence.next()) {
      return xqsequence.getObject();
    }
    else {
      throw createXQException("XQJ-0753");
    }
  }
  
  public static void convertStAXToSAX(XMLStreamReader reader, ContentHandler handler) throws XMLStreamException, SAXException {
    // The reader must already be on an event, because the current event is converted before the
    // first call to next. A reader sitting on START_DOCUMENT therefore produces startDocument
    // first. The loop stops once hasNext reports no more events.
    while (true) {
      convertStAXEventToSAX(reader, handler);
      if (reader.hasNext()) {
        reader.next();
      }
      else {
        break;
      }
    }
  }
  
  public static void convertStAXEventToSAX(XMLStreamReader reader, ContentHandler handler) throws XMLStreamException, SAXException {
    // Only the event kinds listed in the switch produce handler calls. Others, such as CDATA, DTD
    // or entity-reference events, fall through and are ignored.
    int event = reader.getEventType();
    switch (event) {
      case XMLStreamConstants.START_DOCUMENT: {
        handler.startDocument();
        break;
      }
      case XMLStreamConstants.END_DOCUMENT: {
        handler.endDocument();
        // The reader is closed right after endDocument, so converting the END_DOCUMENT event also
        // ends the reader's use.
        reader.close();
        break;
      }
      case XMLStreamConstants.START_ELEMENT: {
        // Get the in scope namespaces and add all the namespace declarations
        int ns = reader.getNamespaceCount();        
        AttributesImpl atts = new AttributesImpl();
        // Each namespace declared on this element is sent to SAX twice: as a startPrefixMapping
        // before startElement, and as an xmlns attribute in the attribute list. A null prefix or
        // URI becomes "". For example, prefix "p" with URI "u" adds an attribute with local name
        // "p", qualified name "xmlns:p" and value "u".
        for (int i = 0; i < ns; i++) {
          String prefix = reader.getNamespacePrefix(i);
          String uri = reader.getNamespaceURI(i);
          handler.startPrefixMapping(orEmpty(prefix), orEmpty(uri));
          // Find an attribute comp for each of the newly introduced namespaces
          if (prefix == null || "".equals(prefix)) {
            atts.addAttribute(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE, "CDATA", orEmpty(uri));
          }
          else {
            atts.addAttribute(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, prefix, XMLConstants.XMLNS_ATTRIBUTE + ":" + prefix, "CDATA", orEmpty(uri));
          }
        }
        // Get the current element attributes
        int len = reader.getAttributeCount();
        for (int i = 0; i < len; i++) {
          // The attribute type defaults to "CDATA" when the reader reports none. The qualified
          // name is built from prefix and local part by qnameToString.
          atts.addAttribute(orEmpty(reader.getAttributeNamespace(i)), reader.getAttributeLocalName(i), qnameToString(reader.getAttributeName(i)), reader.getAttributeType(i) == null ? "CDATA" : reader.getAttributeType(i), reader.getAttributeValue(i));
        }                    
        // Send the startElement event
        handler.startElement(orEmpty(reader.getNamespaceURI()), reader.getLocalName(), qnameToString(reader.getName()), atts);
        break;                    
      }
      case XMLStreamConstants.END_ELEMENT: {
        QName name = reader.getName();
        // endElement is sent before the endPrefixMapping calls, the reverse of the start order. On
        // END_ELEMENT, the reader's namespace count covers the declarations that go out of scope
        // with this element.
        handler.endElement(name.getNamespaceURI(), name.getLocalPart(), qnameToString(name));
        // Generate the endPrefixMapping events
        int ns = reader.getNamespaceCount();        
        for (int i = 0; i < ns; i++) {
          String prefix = reader.getNamespacePrefix(i);
          handler.endPrefixMapping(orEmpty(prefix));
        }
        break;
      }
      case XMLStreamConstants.CHARACTERS: {
        String chars = reader.getText();
        // The whole text of the event goes to the handler in one characters call, starting at
        // offset 0.
        handler.characters(chars.toCharArray(), 0, chars.length());
        break;
      }
      case XMLStreamConstants.COMMENT: {
        // Comments are forwarded only when the handler also implements LexicalHandler. A plain
        // ContentHandler receives nothing for them.
        if (handler instanceof LexicalHandler) {
          String comment = reader.getText();
          ((LexicalHandler)handler).comment(comment.toCharArray(), 0, comment.length());
        }
        break;
      }
      case XMLStreamConstants.PROCESSING_INSTRUCTION: {
        handler.processingInstruction(reader.getPITarget(), reader.getPIData());
        break;
      }
      case XMLStreamConstants.SPACE: {
        // Whitespace reported as SPACE goes to ignorableWhitespace instead of characters.
        String ws = reader.getText();
        handler.ignorableWhitespace(ws.toCharArray(), 0, ws.length());
        break;
      }
    }
  }
  
  private static String orEmpty(String s) {
    // Lets SAX callbacks receive "" instead of null for an absent prefix or URI.
    return s == null ? "" : s;
  }

  private static String qnameToString(QName qname) {
    // An empty prefix gives the bare local name. Otherwise the result is "prefix:local", so prefix
    // "p" with local part "a" gives "p:a".
    if ("".equals(qname.getPrefix())) {
      return qname.getLocalPart();
    }
    return qname.getPrefix() + ":" + qname.getLocalPart();
  }

  /********************************************************
   * Value range and type checking helpers.
   ********************************************************/

  public static long getRangeCheckedLong(Token token, Type type, String mesgId) throws XQException {
    try {
      // The token must be an IntegerToken; otherwise the cast throws a ClassCastException, which
      // is not wrapped. An XQueryException from longValueExact is rethrown as an XQException under
      // mesgId, with the original as its cause.
      long value = ((IntegerToken)token).longValueExact();
      switch (type) {
        case LONG: {
          return value;
        }
        case INT: {
          if (Integer.MIN_VALUE <= value && value <= Integer.MAX_VALUE) {
            return value;
          }
          break;
        }
        case SHORT: {
          // For example, 40000 with SHORT lies outside -32768 to 32767. The case breaks out, and
          // the XQException after the try block is thrown.
          if (Short.MIN_VALUE <= value && value <= Short.MAX_VALUE) {
            return value;
          }
          break;
        }
        case BYTE: {
          if (Byte.MIN_VALUE <= value && value <= Byte.MAX_VALUE) {
            return value;
          }
          break;
        }
        default: {
          // All four enum constants are handled above, so this branch is not reached with the
          // current constants.
          throw new IllegalStateException();
        }
      }
    }
    catch (XQueryException e) {
      throw createXQException(mesgId, e);
    }
    // Reached only through a break, which means the value was outside the requested range.
    throw createXQException(mesgId);
  }

  static TokenIterator typeMatchOrValidateDocument(XQItemType xqItemType, TokenIterator iterator,
                                                   XQueryType parentType) throws XQException {
    // document(element(...)) types are type-matched and document(schema-element(...)) types are
    // validated. Every other item kind raises XQJ-0649.
    if (xqItemType.getItemKind() == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT) {
      return typeMatch(iterator, xqItemType, parentType);
    }
    else if (xqItemType.getItemKind() == XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT) {
      return validateIter(iterator, xqItemType);
    }
    else {
      throw createXQException("XQJ-0649");
    }
  }

  static TokenIterator typeMatch(TokenIterator iterator, XQItemType xqItemType,
                                 XQueryType parentType) throws XQueryException {

    // The cast requires an item type created by this implementation. Its XQuery type and static
    // context drive the match.
    OXQCXQueryItemType oxqcItemType = (OXQCXQueryItemType)xqItemType;
    return typeMatch(iterator, oxqcItemType.getXQueryType(), oxqcItemType.getStaticContext(), parentType);
  }

  static TokenIterator typeMatch(TokenIterator iterator, XQueryType itemType,
                                 Context context, XQueryType parentType) throws XQueryException {
    // No need to do type matches.
    if (itemType == null || itemType.equals(XQueryType.ITEM_STAR)) {
      // A missing target type or item()* accepts any input, so the iterator is returned unchanged
      // and no matching wrapper is built.
      return iterator;
    }

    if (parentType != null) {
      // Special shortcut if parentType is EXACT-ONE and itemType is ITEM
      if (parentType.quantifier() == XQueryType.QUANT_ONE && XQueryType.ITEM.equals(itemType)) {
        // A statically exactly-one value always satisfies item(), so no check is needed.
        return iterator;
      }
      // special shortcut if the parent type is already a subtype of the item type
      else {
        XQueryType parentItemType = null;

        // Looks up the item type for the parent's static type through the context's type manager.
        // If that type is already a subtype of the target, the match cannot fail and is skipped.
        parentItemType = CompilerTools.findByForeignType(context.getTypeManager(), parentType);
        if (parentItemType != null && parentItemType.isSubtypeOf(itemType)) {
          return iterator;
        }
      }
    }

    // If the parent's quantifier is exactly one or optional, the iterator is
    // matched as a single item.
    boolean isAtomicOneIter = false;
    if (parentType != null) {
      int parentTypeQuant = parentType.quantifier();
      // For example, a parent quantifier of exactly one or "?" sets isAtomicOneIter to true. "*",
      // "+" or no parent type leave it false.
      isAtomicOneIter = (parentTypeQuant == XQueryType.QUANT_ONE || parentTypeQuant == XQueryType.QUANT_QUES);
    }

    SeqTypeMatching stm = new SeqTypeMatching(
         null, context, itemType, iterator, isAtomicOneIter);
    // The token factory is set before the wrapper is returned, so SeqTypeMatching can create
    // tokens when it is consumed.
    stm.setTokenFactory( BasicTokenFactory.INSTANCE);
    return stm;
  }

  public static TokenIterator validateIter(TokenIterator iterator, XQItemType xqItemType)
    {
    OXQCXQueryItemType oxqcItemType = (OXQCXQueryItemType)xqItemType;
    Context context = oxqcItemType.getStaticContext();

    //deflate is needed for validation to work.
    DeflateRec deflate = new DeflateRec(null, context, new TokenIterator[] {iterator});
    deflate.setTokenFactory( BasicTokenFactory.INSTANCE);

    ValidatingIterator valIter = new ValidatingIterator(
          null, context, new TokenIterator[]{deflate}, oxqcItemType.getNodeNameInternal());
    valIter.setTokenFactory(BasicTokenFactory.INSTANCE);
    return valIter;
  }

  public static TokenIterator getTokenIteratorForDOM(Context context, Node domNode) throws XQueryException {
    // The context determines how the DOM node is converted.
    DomConversionConfig conversionConfig = new DomConversionConfig(context);

    // Now create a nodeid for the domNode.
    DomDataSource dataSource = DomDataSource.create(domNode, new DataSourceIdManager(), conversionConfig);
    DomNodeIdentifier nodeId = dataSource.createNodeId(domNode);

    TokenIterator tokenIterator = new ConstantIterator(null, context, nodeId);
    return tokenIterator;
  }

  /********************************************************
   * DOM to XQJ conversion helpers
   ********************************************************/

  // Return the XQItemType for a DOM node.
  static XQItemType getXQItemType(Node domNode, XQDataFactory dataFactory) throws XQException {
    XQItemType xqType;
    // Document and DocumentFragment both become document-node(element(*, xs:untyped)); a null
    // element name stands for any name. Attributes get xs:untypedAtomic. A CDATASection is a Text
    // subtype, so it takes the text branch. Other DOM node types, such as DocumentType, raise
    // XQJ-0645.
    if (domNode instanceof Document || domNode instanceof DocumentFragment) {
      xqType = dataFactory.createDocumentElementType(dataFactory.createElementType(null, XQItemType.XQBASETYPE_UNTYPED));
    }
    else if (domNode instanceof Element) {
      xqType = dataFactory.createElementType(null, XQItemType.XQBASETYPE_UNTYPED);
    }
    else if (domNode instanceof Attr) {
      xqType = dataFactory.createAttributeType(null, XQItemType.XQBASETYPE_UNTYPEDATOMIC);
    }
    else if (domNode instanceof Comment) {
      xqType = dataFactory.createCommentType();
    }
    else if (domNode instanceof ProcessingInstruction) {
      xqType = dataFactory.createProcessingInstructionType(null);
    }
    else if (domNode instanceof Text) {
      xqType = dataFactory.createTextType();
    }
    else {
      throw createXQException("XQJ-0645");
    }
    return xqType;
  }

  /********************************************************
   * Token/TypeToken conversion helpers.
   ********************************************************/

  private static XQueryType getAttributeType(Token token, TokenTypeMapper ttm, XQueryTypeManager ftm) {
    QualifiedName qname;
    // The token is either a full node or a begin-attribute token, and the attribute name comes
    // from whichever it is.
    if (token.getKind() == Token.Kind.FULL_NODE) {
      qname = ((FullNodeToken)token).getQName();
    }
    else {
      qname = ((BeginAttributeToken)token).getQName();
    }
    // Builds an attribute type from the name and the type the mapper reports for the token,
    // registered with the manager ftm.
    return XQueryType.of(XQueryTypeAttributeNode.of(new NameTest(qname), false,
                                                    XQueryTypeReference.of(ttm.getXQueryType(token))), ftm);
  }

  private static XQueryType getElementType(Token token, TokenTypeMapper ttm, XQueryTypeManager ftm) {
    QualifiedName qname;
    if (token.getKind() == Token.Kind.FULL_NODE) {
      qname = ((FullNodeToken)token).getQName();
    }
    else {
      qname = ((BeginElementToken)token).getQName();
    }
    NameTest nt = new NameTest(qname);
    XQueryType type = ttm.getXQueryType(token);
    // When the mapper gives no type, xs:anyType is used, so the result is element(name,
    // xs:anyType).
    if (type == null) {
      type = XQueryType.ANYTYPE; // unvalidated element
    }
    return XQueryType.of(XQueryTypeElementNode.of(nt, false, false, XQueryTypeReference.of(type), null), ftm);
  }

  static XQueryType getItemType(Token token, TokenTypeMapper ttm, XQueryTypeManager ftm, Context context) throws XQueryException {
    XQueryType type;
    // Dispatch uses the effective kind, so a full-node token is classified by the node it wraps.
    // Atomic and any other tokens take the mapper's type in the default branch.
    switch (Token.Kind.getEffectiveKind(token)) {
      case Token.Kind.BEGIN_ATTRIBUTE: {
        type = getAttributeType(token, ttm, ftm);
        break;
      }
      case Token.Kind.BEGIN_ELEMENT: {
        type = getElementType(token, ttm, ftm);
        break;
      }
      case Token.Kind.TEXT: {
        type = XQueryType.TEXT;
        break;
      }
      case Token.Kind.COMMENT: {
        type = XQueryType.COMMENT;
        break;
      }
      case Token.Kind.BEGIN_DOCUMENT: {
        // Only a full document token has content that can be scanned for a document element. A
        // bare begin-document token gives plain document-node().
        if (token.getKind() == Token.Kind.FULL_NODE) {
          type = getDocumentType((FullNodeToken)token, ttm, ftm, context);
        }
        else {
          type = XQueryType.DOCUMENT;
        }
        break;
      }
      case Token.Kind.PI: {
        QualifiedName qname = (((PIToken)token).getQName());
        // The PI type tests only the target's local name, with NameTest.EMPTY_CONSTANT in the
        // first position.
        type = XQueryType.of(XQueryTypePINode.of(new NameTest(NameTest.EMPTY_CONSTANT, null, qname.getName())), ftm);
        break;
      }
      default: {
        type = ttm.getXQueryType(token);
      }
    }
    return type;
  }

  private static XQueryType getDocumentType(FullNodeToken docToken, TokenTypeMapper ttm, XQueryTypeManager ftm,
                                            Context context) throws XQueryException {
    XQueryType docElementType = null;
    // Opens its own iterator over the document's tokens and stops at the first token whose
    // effective kind is an element.
    TokenIterator docIter = docToken.getSource(false);
    docIter.open();
    while (docIter.hasNext()) {
      Token token = docIter.next();
      switch (Token.Kind.getEffectiveKind(token)) {
        // Ignore comments, PIs and text. If there is a document element then we will track it.
        case Token.Kind.BEGIN_ELEMENT: {
          docElementType = getElementType(token, ttm, ftm);
          break;
        }
      }
      // If a document element type has been created - break out.
      if (docElementType != null) {
        break;
      }
    }
    // The iterator is closed both after the early break and after the tokens run out.
    docIter.close();

    // A document with no element, for example one holding only text or comments, gives plain
    // document-node().
    if (docElementType == null) {
      return XQueryType.DOCUMENT;
    }
    else {
      // Otherwise the result is document-node() wrapping the element type of the first element
      // found.
      return XQueryType.of(XQueryTypeDocumentNode.of(docElementType), ftm);
    }
  }

  /********************************************************
   * XQJ exception creation helpers.
   ********************************************************/

  static XQException createXQException(String mesgId, Exception e) {
    XQException xqEx;
    // The message becomes "<text for mesgId>. <cause message>", or only the text when the cause
    // has no message. mesgId serves as the vendor code, and the cause is attached.
    if (e.getMessage() != null) {
      xqEx = new XQException(OXQCConnection.
                             getMesg().
                             getMessage0(mesgId) + ". " +
                             e.getMessage(), mesgId);
    }
    else {
      xqEx = new XQException(OXQCConnection.getMesg().getMessage0(mesgId), mesgId);
    }
    xqEx.initCause(e);
    return xqEx;
  }

  /**
   * Same as the two-argument form, except that param is inserted into the message text through
   * getMessage1.
   */
  public static XQException createXQException(String mesgId, String param, Exception e) {
    XQException xqEx;
    if (e.getMessage() != null) {
      xqEx = new XQException(OXQCConnection.
                             getMesg().
                             getMessage1(mesgId, param) + ". " +
                             e.getMessage(), mesgId);
    }
    else {
      xqEx = new XQException(OXQCConnection.getMesg().getMessage1(mesgId, param), mesgId);
    }
    xqEx.initCause(e);
    return xqEx;
  }

  public static XQException createXQException(String mesgId) {
    XQException xqEx;
    // Builds the message from mesgId alone, with no cause and no parameter.
    xqEx = new XQException(OXQCConnection.getMesg().getMessage0(mesgId), mesgId);
    return xqEx;
  }

  public static XQException createXQException(String mesgId, String param) {
    XQException xqEx;
    xqEx = new XQException(OXQCConnection.getMesg().getMessage1(mesgId, param), mesgId);
    return xqEx;
  }

  public static XQException createXQException(Exception e) {
    // A cause without a message is described by its class name, so a bare NullPointerException
    // gives "java.lang.NullPointerException". No vendor code is set.
    String msg = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
    XQException xqException = new XQException(msg);
    xqException.initCause(e);
    return xqException;
  }
  
  public static XQException createXQException(XQueryException xqe) {
    // The vendor code is the string form of the error's QName, which javax.xml.namespace.QName
    // renders as "{namespaceURI}localPart".
    XQException xqException = new XQException(xqe.getMessage(), xqe.getQName().asQName().toString());
    xqException.initCause(xqe);
    return xqException;    
  }

  private static QName rootName(XQueryException e) {
    // Follows getParentException to the end of the chain. If A's parent is B and B has no parent,
    // the result is B's name.
    while (e.getParentException() != null) {
      e = e.getParentException(); 
    }
    return e.getQName().asQName();
  }

  public static XQQueryException createXQQueryException(XQueryException xqe) {
    XQuerySourceLocation location = xqe.getSourceLocation();
    // A missing location, or a line or column of 0 or less, becomes -1. Position is always -1, and
    // the URI is null when there is no location.
    int startLine = (location != null && location.line() > 0) ? location.line() : -1;
    int startColumn = (location != null && location.column() > 0) ? location.column() : -1;
    int position = -1;
    String uri = location == null ? null : location.uri();
    String message = xqe.getMessage();
    QName runtimeErrorCode = rootName(xqe);
    XQSequence value = null;

    // A user-raised error may carry an error object. Its tokens become the exception's XQSequence
    // value, built with the exception's own static context.
    if (xqe instanceof XQueryUserException) {
      XQueryUserException xqerr = (XQueryUserException)xqe;
      TokenBuffer buffer = xqerr.getErrorObject();
      if (buffer != null) {
        TokenIterator errVal = buffer.iterator();
        value = OXQCUtils.convert(errVal, xqerr.getStaticContext());
      }
    }

    XQQueryException xqException;

    // XQCancelledException
    if (XQuerySystemException.RT_USER_TERMINATED.getQName().equals(xqe.getQName())) {
      xqException = new XQCancelledException(message, null, runtimeErrorCode, startLine, startColumn, position,
                                             uri, value, null);
    }
    // Any other query error
    else {
      xqException = new XQQueryException(message, null, runtimeErrorCode, startLine, startColumn, position,
                                         uri, value, null);
    }
    // The internal exception stays reachable as the cause.
    xqException.initCause(xqe);
    return xqException;
  }

  /********************************************************
   * XQJ utils
   ********************************************************/

  static URI getNodeUri(Token token) throws XQException {
    URIToken uriToken;
    // For a full document node, the URI is read from the first token of its content, which the
    // cast requires to be a begin-document token. Other full nodes have no URI.
    if (token.getKind() == Token.Kind.FULL_NODE) {
      if (((FullNodeToken)token).getBeginKind() == Token.Kind.BEGIN_DOCUMENT) {
        TokenIterator iterator = ((FullNodeToken)token).getSource(false);
        try {
          iterator.open();
          BeginDocumentToken docToken = (BeginDocumentToken)iterator.next();
          iterator.close();
          uriToken = docToken.getDocumentURI();
        }
        catch (XQueryException e) {
          // Errors while reading the document content surface as an XQQueryException.
          throw createXQQueryException(e);
        }
      }
      else {
        uriToken = null;
      }
    }
    else if (token.getKind() == Token.Kind.BEGIN_DOCUMENT) {
      uriToken = ((BeginDocumentToken)token).getDocumentURI();
    }
    // Other node kinds have no document URI.
    else if (token.getKind() == Token.Kind.BEGIN_ELEMENT || token.getKind() == Token.Kind.BEGIN_ATTRIBUTE
             || token.getKind() == Token.Kind.COMMENT || token.getKind() == Token.Kind.NAMESPACE
             || token.getKind() == Token.Kind.PI || token.getKind() == Token.Kind.TEXT) {
      uriToken = null;
    }
    else {
      // A token that is not one of the listed node kinds, such as an atomic value, raises
      // XQJ-0612.
      throw createXQException("XQJ-0612");
    }

    try {
      // A missing URI token or value gives an empty URI, not null. A malformed value throws
      // URISyntaxException, which is wrapped by createXQException(Exception).
      if (uriToken != null && uriToken.getURIValue() != null) {
        return (new URI(uriToken.getURIValue()));
      }
      else {
        return (new URI(""));
      }
    }
    catch (Exception e) {
      throw createXQException(e);
    }

  }

  public static QName getNodeName(Token token) {
    QName qName;
    // Switches on the raw kind, not the effective kind. Elements and attributes return their
    // names, and a full node returns null when it has no QName. All other kinds, including PI,
    // text, comment and document tokens, return null.
    switch (token.getKind()) {
      case Token.Kind.BEGIN_ELEMENT: {
        qName = ((BeginElementToken)token).getQName().asQName();
        break;
      }
      case Token.Kind.BEGIN_ATTRIBUTE: {
        qName = ((BeginAttributeToken)token).getQName().asQName();
        break;
      }
      case Token.Kind.FULL_NODE: {
        QualifiedName strname = ((FullNodeToken)token).getQName();
        qName =  strname != null ? strname.asQName() : null;
        break;
      }
      default: {
        qName =  null;
      }
    }
    return qName;
  }

  public static int getTimeZone(TimezonedQuantity tzq) {
    // Gives the offset in minutes: hours 5 and minutes 30 produce 5 * 60 + 30 = 330. When there is
    // no timezone, Integer.MIN_VALUE is returned as the marker.
    return tzq.getTimezone() != null ? tzq.getTimezoneHours() * 60 + tzq.getTimezoneMinutes() : Integer.MIN_VALUE;
  }

  public static Class<?> xqItemTypeToJavaType(XQItemType xqType) {
    // Node kinds map to DOM interfaces, the generic item kind maps to XQItem, and atomic types are
    // resolved by base type.
    switch (xqType.getItemKind()) {
      case XQItemType.XQITEMKIND_ATOMIC:
        return xqAtomicTypeToJavaType(xqType);
      case XQItemType.XQITEMKIND_ATTRIBUTE:
      case XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE:
        return Attr.class;
      case XQItemType.XQITEMKIND_COMMENT:
        return Comment.class;
      case XQItemType.XQITEMKIND_DOCUMENT:
      case XQItemType.XQITEMKIND_DOCUMENT_ELEMENT:
      case XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT:
        return Document.class;
      case XQItemType.XQITEMKIND_ELEMENT:
      case XQItemType.XQITEMKIND_SCHEMA_ELEMENT:
        return Element.class;
      case XQItemType.XQITEMKIND_ITEM:
        return XQItem.class;
      case XQItemType.XQITEMKIND_NODE:
        return Node.class;
      case XQItemType.XQITEMKIND_PI:
        return ProcessingInstruction.class;
      case XQItemType.XQITEMKIND_TEXT:
        return Text.class;
      default:
        // Thrown for any item-kind value not listed above.
        throw new IllegalStateException();
    }
  }

  public static Class<?> xqAtomicTypeToJavaType(XQItemType xqType) {
    int baseType;
    try {
      baseType = xqType.getBaseType();
    }
    catch (XQException e) {
      // The checked XQException from getBaseType is rethrown unchecked, because this method
      // declares none.
      throw new IllegalStateException(e);
    }

    // Cases are XQJ base type codes.
    switch (baseType) {
      // Going by getTypeNameForBaseType, 5 and 8 are xs:untypedAtomic and xs:anyURI, and both map
      // to String.
      case 5:
      case 8:
        return String.class;
      // These codes are NOTATION and the string-derived types from normalizedString through
      // ENTITY, all returned as String.
      case 44:
      case 45:
      case 43:
      case 27:
      case 40:
      case 41:
      case 42:
      case 46:
      case 47:
      case 48: {
        return String.class;
      }
      // base64Binary and hexBinary both map to byte[].
      case 9:
      case 26: {
        return byte[].class;
      }
      case 10: {
        return Boolean.class;
      }
      // date, dateTime and time map to XMLGregorianCalendar.
      case 11:
      case 16:
      case 30: {
        return XMLGregorianCalendar.class;
      }
      case 18: {
        return Double.class;
      }
      case 17: {
        return BigDecimal.class;
      }
      case 20: {
        return Float.class;
      }
      // duration, yearMonthDuration and dayTimeDuration all map to Duration.
      case 19:
      case 7:
      case 6: {
        return Duration.class;
      }
      case 29: {
        return String.class;
      }
      // long and unsignedInt map to Long, the smallest wrapper that holds the unsignedInt range.
      // By the same widening, unsignedShort goes to Integer and unsignedByte to Short below.
      case 15:
      case 37: {
        return Long.class;
      }
      case 12:
      case 38: {
        return Integer.class;
      }
      case 14:
      case 39: {
        return Short.class;
      }
      case 31: {
        return Byte.class;
      }
      // integer, nonPositiveInteger and unsignedLong have no fixed bound that a long can hold, so
      // they map to BigInteger.
      case 13:
      case 32:
      case 36: {
        return BigInteger.class;
      }
      case 33:
      case 34:
      case 35: {
        return BigInteger.class;
      }
      // gDay, gMonth, gMonthDay, gYear and gYearMonth share XMLGregorianCalendar.
      case 21:
      case 22:
      case 23:
      case 24:
      case 25: {
        return XMLGregorianCalendar.class;
      }
      case 28: {
        return QName.class;
      }
      default: {
        // Codes 1 to 4 (untyped, anyType, anySimpleType, anyAtomicType), 49 to 51 (IDREFS,
        // ENTITIES, NMTOKENS) and unknown codes all reach this branch.
        throw new IllegalStateException();
      }
    }
  }

  /********************************************************
   *  Token iterator store
   ********************************************************/

  /**
   * If pageManager is not null, uses BinXML storage, otherwise uses an in-memory mutable source.
   * Returns a pair of the token buffer for the contents of the store and a possibly null closeable resource object for
   * the page manager.
   */
  static Pair<TokenBuffer,CloseableResource> store(
      TokenIterator iterator, PageManager pageManager, boolean ensureSequence)
  throws XQueryException {
    // Each call gets its own id manager, so separate stores do not share data-source ids.
    final DataSourceIdManager idManager = new DataSourceIdManager();
    AbstractDataSource dataSource;
    PageManagerBinaryStore closeableResource;
    // Without a page manager, an in-memory mutable source is used and no resource is returned.
    // Otherwise the binary store is returned so the caller can close it when done with the buffer.
    if (pageManager == null) {
      dataSource = new AdvMutableSource(idManager);
      closeableResource = null;
    } else {
      PageManagerBinaryStore store = new PageManagerBinaryStore(pageManager);
      dataSource = new BinXMLDataSource(store, idManager);
      closeableResource = store;
    }

    // The whole input iterator is consumed into the returned buffer.
    TokenBuffer result = AbstractStore.storeSequence(iterator, dataSource, ensureSequence);

    return Pair.of(result, closeableResource);
  }

  static TokenBuffer store(
      TokenIterator iterator, boolean ensureSequence) throws XQueryException {
    // No page manager is passed, so the resource half of the pair is null, and dropping it loses
    // nothing.
    return store(iterator, null, ensureSequence).first();
  }

  static Token copyItemToken(Token token) throws XQueryException  {
    // Simple tokens are copied through materialize. A node is stored into a fresh in-memory
    // source, and the single item is taken from index 0 of the buffer.
    if (Token.Kind.isSimple(token)) {
      return token.materialize();
    }
    else {
      return store(new ConstantIterator(token), true).get(0);
    }
  }

  // Parses the serialized value of an atomic token into an XMLGregorianCalendar.
  public static XMLGregorianCalendar getXMLGregorianCalendar(AtomicToken token) throws XQException {
    // A new factory is created on every call, and the token's serialized lexical form is parsed.
    // An unparsable form surfaces as the factory's IllegalArgumentException.
    DatatypeFactory datatypeFactory = createDatatypeFactory();

    return datatypeFactory.newXMLGregorianCalendar(token.serialize());
  }

  public static DatatypeFactory createDatatypeFactory() throws XQException {
    try {
      return DatatypeFactory.newInstance();
    }
    catch (DatatypeConfigurationException e) {
      // A factory that cannot be configured is reported as XQJ-0698, with the original exception
      // as its cause.
      throw createXQException("XQJ-0698", e);
    }
  }

  static String validateNamespaceURI(String namespaceURI) throws XQException {
    // Null raises XQJ-0654. Otherwise the validated form returned by AnyURI.validate is handed
    // back in place of the input.
    if (namespaceURI == null) {
      throw createXQException("XQJ-0654");
    }
    else {
      try {
        return AnyURI.validate(namespaceURI);
      }
      catch (XQueryException xqe) {
        throw createXQException("XQJ-0789", namespaceURI, xqe);
      }
    }
  }

  static List<String> validateLocationURIs(List<String> locationURIs, boolean relativeAllowed) throws XQException {
    // A null or empty list gives an immutable empty list.
    if (locationURIs != null && !locationURIs.isEmpty()) {
      List<String> validated = new ArrayList<String>(locationURIs.size());
      for (String location : locationURIs) {
        // The first bad entry aborts the whole call, so no partially validated list is returned.
        if (location == null) {
          throw createXQException("XQJ-0653");
        }
        String validatedLocation;
        try {
          validatedLocation = AnyURI.validate(location);
        }
        catch (XQueryException xqee) {
          throw createXQException("XQJ-0789", location, xqee);
        }
        // A location that validates to an empty string is rejected as XQJ-0789.
        if (validatedLocation.isEmpty()) {
          throw createXQException("XQJ-0789", location);
        }
        // When relative locations are not allowed, an entry such as "a/b.xsd" is rejected.
        if (!relativeAllowed && !AnyURI.isAbsolute(validatedLocation)) {
          throw createXQException("XQJ-0789", location);
        }
        validated.add(validatedLocation);
      }
      // Validated entries keep the order of the input list.
      return validated;
    }
    else {
      return Collections.emptyList();
    }
  }

  public static XQueryType getXQueryType(XmlObject xno) {
    XmlCursor xc = xno.newCursor();
    // The type depends only on where a new cursor stands: at an element start, a document start or
    // an attribute. Any other position gives null.
    if (xc.isStart()) {
      return XQueryType.UNTYPEDELEMENT;
    }
    else if (xc.isStartdoc()) {
      return XQueryType.UNTYPEDDOCUMENT;
    }
    else if (xc.isAttr()) {
      return XQueryType.UNTYPEDATTRIBUTE;
    }
    else {
      return null;
    }
  }

  static int getItemKind(Token token) throws XQException {
    // Classifies by effective kind like getItemType, but returns XQJ item-kind constants, or 0 for
    // typed nodes.
    short kind = Token.Kind.getEffectiveKind(token);
    int retval;
    // For a full document, the first element's type annotation decides the result. xs:untyped or
    // xs:anyType gives DOCUMENT_ELEMENT, and any other annotation gives 0. If no element is found,
    // the result stays DOCUMENT.
    if (kind == Token.Kind.BEGIN_DOCUMENT) {
      if (token.getKind() == Token.Kind.FULL_NODE) {
        TokenIterator docIter = ((FullNodeToken)token).getSource(false);
        retval = XQItemType.XQITEMKIND_DOCUMENT;
        docIter.open();
        while (docIter.hasNext()) {
          Token doctoken = docIter.next();
          int kind2 = Token.Kind.getEffectiveKind(doctoken);
          if (kind2 == Token.Kind.BEGIN_ELEMENT) {
            QNameToken qn = doctoken.getTypeProfile().getTypeQName();
            if (XMLSchemaType.UNTYPED.equals(qn) || XMLSchemaType.ANYTYPE.equals(qn)) {
              retval = XQItemType.XQITEMKIND_DOCUMENT_ELEMENT;
            }
            else {
              retval = 0;
            }
            // Only the first element is inspected. Later tokens are skipped before the iterator is
            // closed.
            break;
          }
        }
        docIter.close();
      }
      else {
        retval = XQItemType.XQITEMKIND_DOCUMENT;
      }
    }
    else if (kind == Token.Kind.BEGIN_ELEMENT) {
      QNameToken qn = token.getTypeProfile().getTypeQName();
      // An element annotated with anything other than xs:untyped or xs:anyType gets 0 instead of
      // the element kind.
      if (XMLSchemaType.UNTYPED.equals(qn) || XMLSchemaType.ANYTYPE.equals(qn)) {
        retval = XQItemType.XQITEMKIND_ELEMENT;
      }
      else {
        retval = 0;
      }
    }
    else if (kind == Token.Kind.BEGIN_ATTRIBUTE) {
      QNameToken qn = token.getTypeProfile().getTypeQName();
      // An attribute annotated with anything other than xs:untypedAtomic or xs:anyAtomicType gets
      // 0 instead of the attribute kind.
      if (XMLSchemaType.UNTYPEDATOMIC.equals(qn) || XMLSchemaType.ANYATOMICTYPE.equals(qn)) {
        retval = XQItemType.XQITEMKIND_ATTRIBUTE;
      }
      else {
        retval = 0;
      }
    }
    else if (kind == Token.Kind.COMMENT) {
      retval = XQItemType.XQITEMKIND_COMMENT;
    }
    else if (kind == Token.Kind.TEXT) {
      retval = XQItemType.XQITEMKIND_TEXT;
    }
    else if (kind == Token.Kind.PI) {
      retval = XQItemType.XQITEMKIND_PI;
    }
    else if (Token.Kind.isSimple(kind)) {
      // Simple tokens are atomic values. Any kind not handled above throws IllegalStateException.
      retval = XQItemType.XQITEMKIND_ATOMIC;
    }
    else {
      throw new IllegalStateException();
    }
    return retval;
  }
}
