/*
 * Turns Java values, documents and type descriptions into XQJ items, sequences, item types and
 * sequence types for the XQuery engine. Most item builders follow the same path: check the
 * connection is open, map the requested XQItemType to an engine OXMLSequenceType, fall back to a
 * per-method default when that mapping is null, build an OXMLItem through an OXQDUtils helper
 * using the shared qryHelper, and wrap it in an OXQDItem. createItemFromObject picks a builder
 * from the argument's runtime class. The document overloads first check an optional type, then
 * adapt their input to an InputSource or a DOM node, and several funnel into createItemFromNode.
 * The type builders map integer base-type codes to engine types, and node kinds go through
 * createNdTyp.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.Iterator;

import javax.xml.datatype.DatatypeConstants;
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

import oracle.xml.parser.v2.DocumentBuilder;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDQueryItem;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXQueryHelper;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXQuerySequence;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xml.xqxp.functions.builtIns.FNUtil;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OXQDDataFactory implements XQDataFactory
{

	PrintWriter logWriter = null;

	/**
	 * Helper passed to every OXQDUtils item builder in this class, so all items built by one
	 * factory share it. It is set up once in the constructor.
	 */
	OXQDXQueryHelper qryHelper;

	/**
	 * Static, so every factory instance shares one message object. It is created when the class
	 * loads and handed to each new qryHelper.
	 */
	static public XQJMesg msg = XQJMesg.newInstance(null);

	public OXQDDataFactory()
	{
		qryHelper = new OXQDXQueryHelper(false);
		qryHelper.setMessage(msg);
	}

	/**
	 * Dispatches on the runtime class of obj. Boxed primitives, byte arrays, strings, big numbers,
	 * durations, calendars, QNames and DOM nodes each get a default XQuery type when type is null.
	 * A null obj matches none of the instanceof tests and ends in XQJ-0665. doCxnChecks runs here
	 * and again inside each delegated builder.
	 */
	public XQItem createItemFromObject(Object obj, XQItemType type) throws XQException
	{
		XQItem result = null;

		doCxnChecks();

		if (obj instanceof Boolean)
		{
			result = createItemFromBoolean(((Boolean) obj).booleanValue(), type);
		}
		else if (obj instanceof Byte)
		{
			result = createItemFromByte(((Byte) obj).byteValue(), type);
		}
		else if (obj instanceof Float)
		{
			result = createItemFromFloat(((Float) obj).floatValue(), type);
		}
		else if (obj instanceof Double)
		{
			result = createItemFromDouble(((Double) obj).doubleValue(), type);
		}
		else if (obj instanceof Integer)
		{
			result = createItemFromInt(((Integer) obj).intValue(), type);
		}
		else if (obj instanceof Long)
		{
			result = createItemFromLong(((Long) obj).longValue(), type);
		}
		else if (obj instanceof Short)
		{
			result = createItemFromShort(((Short) obj).shortValue(), type);
		}
		else if (obj instanceof byte[])
		{
			// A byte array becomes binary data. It defaults to hexBinary, and any requested type
			// that is neither hexBinary nor base64Binary is refused with XQJ-0629. Hex is tested
			// first, so a type that passes both isOfType tests becomes hex.
			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			if (oxsType == null)
				oxsType = OXMLSequenceType.THEXBINARY;

			OXMLItem oxmlItem;
			if (oxsType.isOfType(OXMLSequenceType.THEXBINARY))
			{
				oxmlItem = OXQDUtils.createHexItem(oxsType, (byte[]) obj, qryHelper);
				result = new OXQDItem(oxmlItem);
			}
			else if (oxsType.isOfType(OXMLSequenceType.TBASE64BINARY))
			{
				oxmlItem = OXQDUtils.createBase64Item(oxsType, (byte[]) obj, qryHelper);
				result = new OXQDItem(oxmlItem);
			}
			else
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0629"), "XQJ-0629");
		}
		else if (obj instanceof String)
		{
			OXQDUtils.checkStringType(type);

			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			if (oxsType == null)
				oxsType = OXMLSequenceType.TSTRING;

			OXMLItem oxmlItem = null;

			// A string target keeps the text as a string value. Any other atomic target treats the
			// text as that type's lexical form and parses it through createItemFromAtomicValue.
			if (oxsType.isOfType(OXMLSequenceType.TSTRING))
				result = createItemFromString((String) obj, type);
			else
			{
				// createItemFromAtomicValue throws XQJ-0666 on a null type, so a string type is
				// supplied before the call.
				if (type == null)
					type = createAtomicType(XQItemType.XQBASETYPE_STRING);
				result = createItemFromAtomicValue((String) obj, type);
			}
		}
		else if (obj instanceof BigDecimal)
		{
			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			if (oxsType == null)
				oxsType = OXMLSequenceType.TDECIMAL;

			// Without a requested type, a BigDecimal becomes xs:decimal.
			OXMLItem oxmlItem = OXQDUtils.createDecimalItem(oxsType, (BigDecimal) obj, qryHelper);

			result = new OXQDItem(oxmlItem);
		}
		else if (obj instanceof BigInteger)
		{
			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			if (oxsType == null)
				oxsType = OXMLSequenceType.TINTEGER;

			// The BigInteger is widened to BigDecimal so the same decimal builder serves both. The
			// default target here is xs:integer rather than xs:decimal.
			OXMLItem oxmlItem = OXQDUtils.createDecimalItem(oxsType, new BigDecimal((BigInteger) obj),
					qryHelper);

			result = new OXQDItem(oxmlItem);
		}
		else if (obj instanceof Duration)
		{
			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			// With no requested type, the fields the duration has set pick the target: year-month
			// fields only a year-month duration, day-time fields only a day-time duration, both a
			// plain duration (getXMLSchemaType would fail unless every field of the kind were set).
			if (oxsType == null)
			{
				Duration d = (Duration) obj;
				boolean yearMonth = d.isSet(DatatypeConstants.YEARS) || d.isSet(DatatypeConstants.MONTHS);
				boolean dayTime = d.isSet(DatatypeConstants.DAYS) || d.isSet(DatatypeConstants.HOURS)
					|| d.isSet(DatatypeConstants.MINUTES) || d.isSet(DatatypeConstants.SECONDS);
				// For example, P1Y2M sets only year-month fields and gives TYMDURATION. P1DT2H has
				// no year or month field and gives TDTDURATION. P1Y3D has both kinds and gives
				// TDURATION. Whenever no year or month field is set, the result is TDTDURATION.
				oxsType = !yearMonth ? OXMLSequenceType.TDTDURATION
					: dayTime ? OXMLSequenceType.TDURATION : OXMLSequenceType.TYMDURATION;
			}
			result = new OXQDItem(OXQDUtils.createDurationItem(oxsType, (Duration) obj, qryHelper));
		}
		else if (obj instanceof XMLGregorianCalendar)
		{
			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			try
			{
				// The calendar's schema type is used only when the caller gave no type; a
				// requested type always wins. Branches not matched above fall to gDay.
				if (oxsType == null)
				{
					if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.DATETIME))
					{
						oxsType = OXMLSequenceType.TDATETIME;
					}
					else if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.DATE))
					{
						oxsType = OXMLSequenceType.TDATE;
					}
					else if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.TIME))
					{
						oxsType = OXMLSequenceType.TTIME;
					}
					else if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.GYEARMONTH))
					{
						oxsType = OXMLSequenceType.TGYEARMONTH;
					}
					else if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.GMONTHDAY))
					{
						oxsType = OXMLSequenceType.TGMONTHDAY;
					}
					else if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.GYEAR))
					{
						oxsType = OXMLSequenceType.TGYEAR;
					}
					else if (((XMLGregorianCalendar) obj).getXMLSchemaType().equals(DatatypeConstants.GMONTH))
					{
						oxsType = OXMLSequenceType.TGMONTH;
					}
					else
					{
						oxsType = OXMLSequenceType.TGDAY;
					}
				}
			}
			catch (Exception ex)
			{
				// getXMLSchemaType throws when the set fields match none of the calendar schema
				// types. That failure, or any other in this block, is reported as XQJ-0664.
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0664"));
			}

			result = new OXQDItem(OXQDUtils.createXMLGregorianCalendarItem(oxsType, (XMLGregorianCalendar) obj,
					qryHelper));
		}
		else if (obj instanceof QName)
		{
			OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

			if (oxsType == null)
				oxsType = OXMLSequenceType.TQNAME;
			result = new OXQDItem(OXQDUtils.createQNameItem(oxsType, (QName) obj, qryHelper));
		}
		else if (obj instanceof Node)
			result = createItemFromNode((Node) obj, type);
		else
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0665")); // No
																		// supported
																		// Java
																		// Type
																		// for
																		// XQItem

		return result;
	}

	/**
	 * With no requested type the value becomes xs:boolean; otherwise the requested type decides.
	 */
	public XQItem createItemFromBoolean(boolean obj, XQItemType type) throws XQException
	{
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = OXMLSequenceType.TBOOLEAN;
		OXMLItem oxmlItem = OXQDUtils.createBooleanItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * createItemFromByte, createItemFromInt and createItemFromShort share createNumberItem and
	 * differ only in their default type (byte, int or short). createItemFromLong uses
	 * createLongItem instead.
	 */
	public XQItem createItemFromByte(byte obj, XQItemType type) throws XQException
	{
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = FNUtil.TBYTE;
		OXMLItem oxmlItem = OXQDUtils.createNumberItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * A double defaults to xs:double unless a type is requested.
	 */
	public XQItem createItemFromDouble(double obj, XQItemType type) throws XQException
	{
		doCxnChecks();

		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = OXMLSequenceType.TDOUBLE;

		OXMLItem oxmlItem = OXQDUtils.createDoubleItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * A float defaults to xs:float unless a type is requested.
	 */
	public XQItem createItemFromFloat(float obj, XQItemType type) throws XQException
	{
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = OXMLSequenceType.TFLOAT;
		OXMLItem oxmlItem = OXQDUtils.createFloatItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	public XQItem createItemFromInt(int obj, XQItemType type) throws XQException
	{
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = FNUtil.TINT;
		OXMLItem oxmlItem = OXQDUtils.createNumberItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * Uses the long-specific builder, so the full 64-bit range reaches the item builder as a long.
	 * The default type is xs:long.
	 */
	public XQItem createItemFromLong(long obj, XQItemType type) throws XQException
	{
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = FNUtil.TLONG;
		OXMLItem oxmlItem = OXQDUtils.createLongItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);

	}

	/**
	 * Rejects null before checking the connection. A caller-supplied type may not be user-defined
	 * (XQJ-0648). With no type, getXQItemType derives one from the node itself, so no fixed
	 * default exists here.
	 */
	public XQItem createItemFromNode(Node obj, XQItemType type) throws XQException
	{
		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");
		}
		else
			type = OXQDUtils.getXQItemType(obj, this);

		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		OXMLItem oxmlItem = OXQDUtils.createNodeItem(oxsType, obj, (qryHelper));

		return new OXQDItem(oxmlItem);
	}

	public XQItem createItemFromShort(short obj, XQItemType type) throws XQException
	{
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = FNUtil.TSHORT;
		OXMLItem oxmlItem = OXQDUtils.createNumberItem(oxsType, obj, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * Unlike the other builders, there is no default type: the string is parsed as the lexical
	 * form of the given atomic type, and a null type fails with XQJ-0666. The checks run in order
	 * null string, null type, closed connection.
	 */
	public XQItem createItemFromAtomicValue(String str, XQItemType type) throws XQException
	{
		if (str == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		if (type == null)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0666"));
		else
			doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		OXMLItem oxmlItem = OXQDUtils.createAtomicItem(oxsType, str, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * The requested type may be a string-derived type. Null maps to xs:string.
	 */
	public XQItem createItemFromString(String str, XQItemType type) throws XQException
	{
		if (str == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();
		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		if (oxsType == null)
			oxsType = OXMLSequenceType.TSTRING;
		OXMLItem oxmlItem = OXQDUtils.createStringItem(oxsType, str, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * The string is read as a whole XML document. When given, the base URI becomes the InputSource
	 * system id, so the parser can resolve relative references against it.
	 */
	public XQItem createItemFromDocument(String str, String baseURI, XQItemType type) throws XQException
	{
		if (str == null)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		doCxnChecks();

		// validating optional type
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");

			// All document overloads accept only a document-element item kind as an explicit type.
			// A null type skips these checks and is passed on to getOXMLType as null.
			if (type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"), "XQJ-0649");
		}

		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		Reader rd = new StringReader(str);
		InputSource inSrc = new InputSource(rd);

		if (baseURI != null)
			inSrc.setSystemId(baseURI);

		OXMLItem oxmlItem = OXQDUtils.createDocumentItem(oxsType, inSrc, qryHelper);

		return new OXQDItem(oxmlItem);

	}

	/**
	 * The same as the string overload, except the caller's Reader is parsed directly.
	 */
	public XQItem createItemFromDocument(Reader obj, String baseURI, XQItemType type) throws XQException
	{
		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();

		// validating optional type
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");

			if (type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"), "XQJ-0649");
		}

		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		InputSource inSrc = new InputSource(obj);

		if (baseURI != null)
			inSrc.setSystemId(baseURI);

		OXMLItem oxmlItem = OXQDUtils.createDocumentItem(oxsType, inSrc, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * The same as the Reader overload, but with a byte stream, so the parser decides the character
	 * encoding.
	 */
	public XQItem createItemFromDocument(InputStream obj, String baseURI, XQItemType type) throws XQException
	{
		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();

		// validating optional type
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");

			if (type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"), "XQJ-0649");
		}

		OXMLSequenceType oxsType = OXQDUtils.getOXMLType(type);

		InputSource inSrc = new InputSource(obj);

		if (baseURI != null)
			inSrc.setSystemId(baseURI);

		OXMLItem oxmlItem = OXQDUtils.createDocumentItem(oxsType, inSrc, qryHelper);

		return new OXQDItem(oxmlItem);
	}

	/**
	 * The StAX reader is first turned into a DOM node, and createItemFromNode then builds the
	 * item. That method repeats the closed and user-defined type checks.
	 */
	public XQItem createItemFromDocument(XMLStreamReader obj, XQItemType type) throws XQException
	{
		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();

		// validating optional type
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");

			if (type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"), "XQJ-0649");
		}

		Node result = OXQDUtils.cnvStreamToDOM(obj);

		return createItemFromNode(result, type);
	}

	/**
	 * Only reader is checked for null here; obj is handed to reader.parse as is. The reader's
	 * content handler is replaced by a DocumentBuilder, so the caller's reader loses any handler
	 * it had.
	 */
	public XQItem createItemFromDocument(InputSource obj, XMLReader reader, XQItemType type) throws XQException
	{
		if (reader == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();

		// validating optional type
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");

			if (type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"), "XQJ-0649");
		}

		DocumentBuilder docBuilder = new DocumentBuilder();
		reader.setContentHandler(docBuilder);

		try
		{
			// parse must finish before getRoot is read, because the DocumentBuilder assembles the
			// tree from the SAX events during parsing. Any exception, checked or unchecked, is
			// reported as XQJ-0667.
			reader.parse(obj);
		}
		catch (Exception ex)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0667"));
		}

		return createItemFromNode(docBuilder.getRoot(), type);
	}

	/**
	 * Supports the three standard Source kinds and refuses any other with XQJ-0652. The system id
	 * is read up front, but only the stream branch passes it on as the base URI.
	 */
	public XQItem createItemFromDocument(Source obj, XQItemType type) throws XQException
	{
		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		doCxnChecks();

		// validating optional type
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"), "XQJ-0648");

			if (type.getItemKind() != XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"), "XQJ-0649");
		}
		Node result;
		String baseURI = obj.getSystemId();

		if (obj instanceof javax.xml.transform.dom.DOMSource)
		{
			result = ((javax.xml.transform.dom.DOMSource) obj).getNode();

			if (result == null)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0668"));
			return createItemFromNode(result, type);
		}
		else if (obj instanceof javax.xml.transform.sax.SAXSource)
		{
			// A SAXSource needs both an InputSource and an XMLReader. A missing reader is refused
			// with XQJ-0669; the code does not build a default one.
			InputSource inSrc = ((javax.xml.transform.sax.SAXSource) obj).getInputSource();

			if (inSrc == null)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0669"), "XQJ-0669");

			XMLReader reader = ((javax.xml.transform.sax.SAXSource) obj).getXMLReader();
			if (reader == null)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0669"), "XQJ-0669");

			return createItemFromDocument(inSrc, reader, type);
		}
		else if (obj instanceof javax.xml.transform.stream.StreamSource)
		{
			// The InputStream is preferred over the Reader when both are set. A StreamSource that
			// has only a system id, with neither stream nor reader, fails with XQJ-0670.
			InputStream inStrm = ((javax.xml.transform.stream.StreamSource) obj).getInputStream();

			if (inStrm == null)
			{
				Reader rd = ((javax.xml.transform.stream.StreamSource) obj).getReader();
				if (rd == null)
					throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0670"));
				return createItemFromDocument(rd, baseURI, type);
			}
			return createItemFromDocument(inStrm, baseURI, type);
		}
		else
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0652"), "XQJ-0652");
	}

	/**
	 * Accepts only this implementation's items that are still open. The result wraps a fresh
	 * OXQDQueryItem filled by copyItem rather than the argument's own OXMLItem object.
	 */
	public XQItem createItem(XQItem obj) throws XQException
	{
		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650")); // null
																			// argument
		}
		else
			doCxnChecks();

		if (!(obj instanceof OXQDItem))
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0630"), "XQJ-0630");

		if (obj.isClosed())
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0627"), "XQJ-0627");

		OXMLItem oxmlItem = new OXQDQueryItem();

		oxmlItem.copyItem(((OXQDItem) obj).getOXMLItem());

		return new OXQDItem(oxmlItem);
	}

	/**
	 * Here the closed-connection check runs before the null check, the reverse of the item
	 * builders. A closed argument sequence is refused with XQJ-0601.
	 */
	public XQSequence createSequence(XQSequence obj) throws XQException
	{
		doCxnChecks();

		if (obj == null)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654")); // null
																			// argument

		if (obj.isClosed())
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"), "XQJ-0601");

		return new OXQDSequence(OXQDUtils.createOXMLSequence(null, obj));
	}

	/**
	 * Drains the iterator, so it cannot be reused afterward. An empty iterator gives an empty
	 * sequence.
	 */
	public XQSequence createSequence(Iterator obj) throws XQException
	{
		doCxnChecks();

		if (obj == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654")); // null
																			// argument
		}

		OXMLItem nextItem = null;
		XQItem item = null;

		OXMLSequence oxmlSeq = new OXQDXQuerySequence(true);

		while (obj.hasNext())
		{
			Object nextObj = obj.next();

			// Elements that are not OXQDItem are converted with default type mapping. A null
			// element or an unsupported class throws XQJ-0665 and aborts the whole sequence.
			if (!(nextObj instanceof OXQDItem))
				item = createItemFromObject(nextObj, null);
			else
				item = (OXQDItem) nextObj;

			// Each element is copied into a new OXQDQueryItem before appending, so the sequence
			// does not hold the caller's OXMLItem objects.
			nextItem = new OXQDQueryItem();
			nextItem.copyItem(((OXQDItem) item).getOXMLItem());

			oxmlSeq.appendItem(nextItem);
		}

		return new OXQDSequence(oxmlSeq);
	}

	/**
	 * Maps an integer base-type code to the engine's atomic type. For example, 29 yields TSTRING
	 * and 13 yields TINTEGER. Codes 1, 2, 3, 49, 50, 51 and any unlisted code all fail with
	 * XQJ-0657. The result records the code and has no schema URI.
	 */
	public XQItemType createAtomicType(int atomicBase) throws XQException
	{
		doCxnChecks();
		XQItemType result = null;
		OXMLSequenceType oxmlType = null;

		switch (atomicBase)
		{
		case 5:
			oxmlType = OXMLSequenceType.TUNTYPED;
			break;
		case 6:
			oxmlType = OXMLSequenceType.TDTDURATION;
			break;
		case 7:
			oxmlType = OXMLSequenceType.TYMDURATION;
			break;
		case 8:
			oxmlType = OXMLSequenceType.TANYURI;
			break;
		case 9:
			oxmlType = OXMLSequenceType.TBASE64BINARY;
			break;
		case 10:
			oxmlType = OXMLSequenceType.TBOOLEAN;
			break;
		case 11:
			oxmlType = OXMLSequenceType.TDATE;
			break;
		case 16:
			oxmlType = OXMLSequenceType.TDATETIME;
			break;
		case 17:
			oxmlType = OXMLSequenceType.TDECIMAL;
			break;
		case 18:
			oxmlType = OXMLSequenceType.TDOUBLE;
			break;
		case 19:
			oxmlType = OXMLSequenceType.TDURATION;
			break;
		case 20:
			oxmlType = OXMLSequenceType.TFLOAT;
			break;
		case 21:
			oxmlType = OXMLSequenceType.TGDAY;
			break;
		case 22:
			oxmlType = OXMLSequenceType.TGMONTH;
			break;
		case 23:
			oxmlType = OXMLSequenceType.TGMONTHDAY;
			break;
		case 24:
			oxmlType = OXMLSequenceType.TGYEAR;
			break;
		case 25:
			oxmlType = OXMLSequenceType.TGYEARMONTH;
			break;
		case 26:
			oxmlType = OXMLSequenceType.THEXBINARY;
			break;
		case 27:
			oxmlType = OXMLSequenceType.TNOTATION;
			break;
		case 28:
			oxmlType = OXMLSequenceType.TQNAME;
			break;
		case 29:
			oxmlType = OXMLSequenceType.TSTRING;
			break;
		case 30:
			oxmlType = OXMLSequenceType.TTIME;
			break;

		case 31:
			oxmlType = FNUtil.TBYTE;
			break;
		case 12:
			oxmlType = FNUtil.TINT;
			break;
		case 13:
			oxmlType = OXMLSequenceType.TINTEGER;
			break;
		case 14:
			oxmlType = FNUtil.TSHORT;
			break;
		case 15:
			oxmlType = FNUtil.TLONG;
			break;
		case 32:
			oxmlType = FNUtil.TNPINTEGER;
			break;
		case 33:
			oxmlType = FNUtil.TNNINTEGER;
			break;
		case 34:
			oxmlType = FNUtil.TNINTEGER;
			break;

		case 35:
			oxmlType = FNUtil.TPINTEGER;
			break;
		case 36:
			oxmlType = FNUtil.TULONG;
			break;
		case 37:
			oxmlType = FNUtil.TUINT;
			break;
		case 38:
			oxmlType = FNUtil.TUSHORT;
			break;
		case 39:
			oxmlType = FNUtil.TUBYTE;
			break;
		case 40:
			oxmlType = FNUtil.TNSTRING;
			break;
		case 41:
			oxmlType = FNUtil.TTOKEN;
			break;
		case 42:
			oxmlType = FNUtil.TLANGUAGE;
			break;
		case 43:
			oxmlType = FNUtil.TNAME;
			break;
		case 44:
			oxmlType = FNUtil.TNCNAME;
			break;
		case 45:
			oxmlType = FNUtil.TNMTOKEN;
			break;
		case 46:
			oxmlType = FNUtil.TID;
			break;
		case 47:
			oxmlType = FNUtil.TIDREF;
			break;
		case 48:
			oxmlType = FNUtil.TENTITY;
			break;
		case 4:
			oxmlType = OXMLSequenceType.ANYATOMIC_ONE;
			break;
		// base types that cannot be used as atomic types
		case 1:
		case 2:
		case 3:
		case 49:
		case 50:
		case 51:
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0657"));

		default:
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0657"));
		}
		result = new OXQDItemType(XQItemType.XQITEMKIND_ATOMIC, atomicBase, null, oxmlType);

		return result;
	}

	/**
	 * Checks the same six refused codes first. Without a name, a schema URI is an error; otherwise
	 * the call falls back to the single-argument form.
	 */
	public XQItemType createAtomicType(int atomicBase, QName nm, URI schName) throws XQException
	{
		doCxnChecks();
		XQItemType result = null;
		OXMLSequenceType oxmlType = null;

		// base types that cannot be used as atomic types
		switch (atomicBase)
		{
		case 1:
		case 2:
		case 3:
		case 49:
		case 50:
		case 51:
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0657"));
		}

		if (nm == null)
		{
			if (schName != null)
			{
				throw new XQException(OXQCConnection.getMesg().getMessage0("XQJ-0684"));
			}
			result = createAtomicType(atomicBase);
		}
		else
		{
			// A built-in type name must be exactly the name getTypeNameForBaseType returns for
			// atomicBase, or XQJ-0658 follows. User-defined names skip this check. Either way the
			// engine type is built from the name, not the code.
			if (OXQDUtils.userDefinedType(nm, XQItemType.XQITEMKIND_ATOMIC) == false)
			{
				QName baseTypeNm = OXQDUtils.getTypeNameForBaseType(atomicBase);

				if (!baseTypeNm.equals(nm))
				{
					throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0658")); // invalid
																			// type
				}
			}
			oxmlType = OXMLSequenceType.createValueType(nm, XQItemType.XQITEMKIND_ATOMIC);
			result = new OXQDItemType(XQItemType.XQITEMKIND_ATOMIC, atomicBase, schName, oxmlType);
		}
		return result;
	}

	/**
	 * Gives the most general item type, tagged with base code 2.
	 */
	public XQItemType createItemType() throws XQException
	{
		doCxnChecks();
		XQItemType result = new OXQDItemType(XQItemType.XQITEMKIND_ITEM, 2,
				null, OXMLSequenceType.createItemType(1));

		return result;

	}

	/**
	 * Base codes 1 and 2 are refused (XQJ-0671). The type name is derived from the base code, and
	 * no schema URI is set.
	 */
	public XQItemType createAttributeType(QName nm, int baseType) throws XQException
	{
		doCxnChecks();
		if ((baseType == 1) || (baseType == 2))
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0671"));

		return createAttributeType(nm, baseType, OXQDUtils.getTypeNameForBaseType(baseType), null);
	}

	/**
	 * A schema URI needs an explicit type name (XQJ-0672). A built-in type name must match the
	 * base code's name (XQJ-0658); a user-defined name is accepted as given. A null type name is
	 * derived from the base code.
	 */
	public XQItemType createAttributeType(QName nm, int baseType, QName typeNm, URI sch) throws XQException
	{
		doCxnChecks();
		if ((baseType == 1) || (baseType == 2))
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0671"));

		if ((typeNm == null) && (sch != null))
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0672"));

		if (typeNm == null)
			typeNm = OXQDUtils.getTypeNameForBaseType(baseType);
		else if (OXQDUtils.userDefinedType(typeNm, XQItemType.XQITEMKIND_ATTRIBUTE) == false)
		{
			QName baseTypeNm = OXQDUtils.getTypeNameForBaseType(baseType);

			if (!baseTypeNm.equals(typeNm))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0658")); // invalid
																			// type
			}
		}
		return createNdTyp(XQItemType.XQITEMKIND_ATTRIBUTE, baseType, nm, typeNm, sch, false);
	}

	/**
	 * A name is required (XQJ-0674), and base codes 1 and 2 are refused (XQJ-0673). No type name
	 * is passed, so only the declaration name identifies the schema attribute.
	 */
	public XQItemType createSchemaAttributeType(QName nm, int baseType, URI schName) throws XQException
	{
		doCxnChecks();
		if ((baseType != 1) && (baseType != 2))
		{
			if (nm == null)
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0674"));

			return createNdTyp(XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE, baseType, nm, null, schName, false);

		}
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0673"));
	}

	public XQItemType createCommentType() throws XQException
	{
		doCxnChecks();
		return createNdTyp(XQItemType.XQITEMKIND_COMMENT, 0, null, null, null, false);
	}

	/**
	 * Copies base type, name, type name, schema URI and nillable flag from an element type into a
	 * document-element type. Any other kind of argument is refused (XQJ-0681).
	 */
	public XQItemType createDocumentElementType(XQItemType elementType) throws XQException
	{
		doCxnChecks();
		if (elementType == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0680"));
		}
		else if (elementType.getItemKind() != XQItemType.XQITEMKIND_ELEMENT)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0681"));
		}
		return createNdTyp(XQItemType.XQITEMKIND_DOCUMENT_ELEMENT, elementType.getBaseType(),
				elementType.getNodeName(), elementType.getTypeName(), elementType.getSchemaURI(),
				elementType.isElementNillable());
	}

	/**
	 * Only a schema-element type is accepted. Its type name is dropped and nillable is forced to
	 * false.
	 */
	public XQItemType createDocumentSchemaElementType(XQItemType elementType) throws XQException
	{
		doCxnChecks();
		if (elementType == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0682"));
		}
		else if (elementType.getItemKind() != XQItemType.XQITEMKIND_SCHEMA_ELEMENT)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0683"));
		}
		return createNdTyp(XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT, elementType.getBaseType(),
				elementType.getNodeName(), null, elementType.getSchemaURI(), false);
	}

	public XQItemType createDocumentType() throws XQException
	{
		doCxnChecks();
		return createNdTyp(XQItemType.XQITEMKIND_DOCUMENT, 0, null, null, null, false);
	}

	/**
	 * No check is made on the base code; the type name is derived from it.
	 */
	public XQItemType createElementType(QName nm, int baseType) throws XQException
	{
		doCxnChecks();

		return createNdTyp(XQItemType.XQITEMKIND_ELEMENT, baseType, nm, OXQDUtils.getTypeNameForBaseType(baseType),
				null, false);
	}

	/**
	 * Follows the same name and schema rules as the full attribute overload, but the error for a
	 * schema URI without a type name is XQJ-0684. Base codes 1 and 2 are not refused here.
	 */
	public XQItemType createElementType(QName nm, int baseType, QName typeNm, URI sch, boolean nillable)
			throws XQException
	{
		doCxnChecks();
		if ((typeNm == null) && (sch != null))
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0684"));

		if (typeNm == null)
			typeNm = OXQDUtils.getTypeNameForBaseType(baseType);
		else if (OXQDUtils.userDefinedType(typeNm, XQItemType.XQITEMKIND_ELEMENT) == false)
		{
			QName baseTypeNm = OXQDUtils.getTypeNameForBaseType(baseType);

			if (!baseTypeNm.equals(typeNm))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0658")); // invalid
																			// type
			}
		}
		return createNdTyp(XQItemType.XQITEMKIND_ELEMENT, baseType, nm, typeNm, sch, nillable);
	}

	/**
	 * Only the name is required; the type name stays null, as for schema attributes.
	 */
	public XQItemType createSchemaElementType(QName nm, int baseType, URI sch) throws XQException
	{
		doCxnChecks();
		if (nm == null)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0685"));

		return createNdTyp(XQItemType.XQITEMKIND_SCHEMA_ELEMENT, baseType, nm, null, sch, false);
	}

	public XQItemType createNodeType() throws XQException
	{
		doCxnChecks();
		return createNdTyp(XQItemType.XQITEMKIND_NODE, 0, null, null, null, false);
	}

	/**
	 * A null target makes a type that matches any processing instruction. This bypasses
	 * createNdTyp and builds the node type directly, with base code 2.
	 */
	public XQItemType createProcessingInstructionType(String target) throws XQException
	{
		doCxnChecks();

		QName nm = null;
		if (target != null)
			nm = new QName(target);

		OXMLSequenceType oxmlType = OXMLSequenceType.createNodeType(nm, null, Node.PROCESSING_INSTRUCTION_NODE, false,
				1, false);
		return new OXQDItemType(XQItemType.XQITEMKIND_PI, 2, null, oxmlType);
	}

	public XQSequenceType createSequenceType(XQItemType type, int occurrence) throws XQException
	{

		doCxnChecks();

		// A null type and OCC_EMPTY must go together, checked both ways. Because these pairing
		// checks come first, a null type with an unknown occurrence reports XQJ-0686 rather than
		// XQJ-0688.
		if (type == null && occurrence != XQSequenceType.OCC_EMPTY)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0686"));

		if (type != null && occurrence == XQSequenceType.OCC_EMPTY)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0687"));

		if (occurrence != XQSequenceType.OCC_EXACTLY_ONE && occurrence != XQSequenceType.OCC_ONE_OR_MORE
				&& occurrence != XQSequenceType.OCC_ZERO_OR_ONE
				&& occurrence != XQSequenceType.OCC_ZERO_OR_MORE && occurrence != XQSequenceType.OCC_EMPTY)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0688"));

		return new OXQDSequenceType(type, occurrence);
	}

	public XQItemType createTextType() throws XQException
	{
		doCxnChecks();
		return createNdTyp(XQItemType.XQITEMKIND_TEXT, 0, null, null, null, false);
	}

	private void doCxnChecks() throws XQException
	{
		// The check applies only when this factory is itself an OXQDConnection. A plain
		// OXQDDataFactory has no closed state, so the check never throws for it.
		if (this instanceof OXQDConnection)
		{
			if (((OXQDConnection) this).isClosed())
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0617"));
		}
	}

	/**
	 * Converts an XQJ item kind into the matching DOM node kind. Any other kind, such as atomic or
	 * item, fails with XQJ-0689.
	 */
	private OXQDItemType createNdTyp(int itemKind, int baseType, QName nm, QName typeNm, URI sch,
			boolean nillable) throws XQException
	{
		// DOM node kind matching the item kind; 0 means any node
		int nodeKind = 0;
		OXMLSequenceType oxmlType = null;
		boolean need2Wrap = false;

		if (itemKind == XQItemType.XQITEMKIND_DOCUMENT)
			nodeKind = Node.DOCUMENT_NODE;
		else if ((itemKind == XQItemType.XQITEMKIND_ELEMENT)
				|| (itemKind == XQItemType.XQITEMKIND_SCHEMA_ELEMENT))
			nodeKind = Node.ELEMENT_NODE;
		else if ((itemKind == XQItemType.XQITEMKIND_ATTRIBUTE)
				|| (itemKind == XQItemType.XQITEMKIND_SCHEMA_ATTRIBUTE))
			nodeKind = Node.ATTRIBUTE_NODE;
		else if (itemKind == XQItemType.XQITEMKIND_COMMENT)
			nodeKind = Node.COMMENT_NODE;
		else if (itemKind == XQItemType.XQITEMKIND_TEXT)
			nodeKind = Node.TEXT_NODE;
		else if (itemKind == XQItemType.XQITEMKIND_NODE)
			nodeKind = 0;
		else if (itemKind == XQItemType.XQITEMKIND_PI)
			nodeKind = Node.PROCESSING_INSTRUCTION_NODE;
		else if ((itemKind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT)
				|| (itemKind == XQItemType.XQITEMKIND_DOCUMENT_SCHEMA_ELEMENT))
		{
			// The two document-element kinds use a document node plus need2Wrap. That flag is the
			// only difference from a plain document type at this step.
			nodeKind = Node.DOCUMENT_NODE;
			need2Wrap = true;
		}
		else
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0689"));

		// Kind 0, used for a general node test, makes a node type that ignores nm, typeNm and
		// nillable.
		if (nodeKind == 0)
			oxmlType = OXMLSequenceType.createNodeType(1);
		else
			oxmlType = OXMLSequenceType.createNodeType(nm, typeNm, nodeKind, nillable,
					1, need2Wrap);

		return new OXQDItemType(itemKind, baseType, sch, oxmlType);
	}
}
