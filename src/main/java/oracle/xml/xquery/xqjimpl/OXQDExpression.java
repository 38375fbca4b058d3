/*
 * Implements the XQJ XQExpression for queries run on a database connection. Bind calls turn Java
 * values, DOM nodes, documents, items and sequences into internal items, keeping the context item
 * in one field and every other variable in a table keyed by QName. Each executeQuery reads the
 * query text, parses it through the mid-tier connection to find its prolog declarations, and
 * prepends the static context's declarations. It then builds a database-side expression and passes
 * it the context item and bound variables. The result is wrapped as an XQResultSequence. Only one
 * result sequence is open per expression at a time, because each execution closes the previous
 * one.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQDataFactory;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQExpression;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.parser.v2.DocumentBuilder;
import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQView;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDQueryItem;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXDBConnExpr;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXQueryDeclarationExtracter;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXQueryHelper;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDXQuerySequence;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;
import oracle.xml.xqxp.functions.builtIns.FNUtil;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Not thread-safe as written: the bind methods, executions and close all read and replace the same
 * fields without synchronization.
 */
public class OXQDExpression implements XQExpression {

    //======================================================================
    // PRIVATE MEMBERS
    //======================================================================
    private boolean closed;

    /**
     * Owning connection; set to null by close, after which isClosed depends only on the closed
     * flag.
     */
    private OXQDConnection oxqConn;

    /**
     * Result of the latest execution, kept so the next execution or close can close it first.
     */
    private XQResultSequence seq;

    // Bound variables, keyed by variable name
    private Hashtable bindVars;

    // Bound context item
    private OXMLItem      ctxItem;

    /**
     * Static context given at creation; its declarations are prepended to each query and its
     * binding mode decides whether bindings survive an execution.
     */
    private OXQDStaticContext xqStaticContext;
    /**
     * Query state created from the static context; passed to every item factory call and to each
     * result sequence, and it holds the implicit time zone.
     */
    private OXQDXQueryHelper  qryHelper;
    /**
     * Database-side expression for the latest query, replaced on every execution; bindVariables
     * writes into this field, so it must be assigned first.
     */
    private OXQDXDBConnExpr   xdbExpr;

    //======================================================================
    // CONSTRUCTORS
    //======================================================================
    OXQDExpression(OXQDConnection oxqConn,
		   XQStaticContext staticContext)
      throws XQException {
      this.oxqConn     = oxqConn;
      this.closed      = false;
      this.seq         = null;
      this.bindVars    = new Hashtable();
      this.ctxItem     = null;
      // The cast means only the driver's own static context class can be passed; any other
      // XQStaticContext fails here with a ClassCastException.
      this.xqStaticContext = (OXQDStaticContext) staticContext;
      this.qryHelper   = xqStaticContext.createQueryStateDB();
    }


    //======================================================================
    // PUBLIC METHODS
    //======================================================================
    public void cancel()  throws XQException {
      // Reports XQJ-0634 when the expression or its connection is closed; nothing else is done
      // here.
      if (isClosed()) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0634"));
      } 
    }

    public boolean isClosed(){ 
      // Closing the connection closes every expression on it as far as callers can tell, without
      // touching this object's own flag.
      if (oxqConn != null)
		return closed || oxqConn.isClosed();
      else
		return closed;
    }

    public void close() throws XQException{
      // Closing twice is harmless: the second call returns at once.
      if (isClosed()) {
	return;
      }
      // The open result sequence is closed with its expression, so it cannot outlive it.
      if (seq != null) {
	seq.close();
      }
      // Dropping the connection and the bindings makes every later call fail through isClosed or
      // doBindChecks.
      closed      = true;
      oxqConn     = null;
      bindVars    = null;
      ctxItem     = null;
    }

    public void executeCommand(String command) throws XQException{
      // Commands are not supported by this expression, so both overloads throw XQJ-0693 whatever
      // text they receive.
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0693"));
    }

    public void executeCommand(Reader command) throws XQException{
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0693"));
    }

    public XQResultSequence executeQuery(String queryString) throws XQException{
      // A null string must be caught here, because wrapping it in a StringReader would throw a
      // NullPointerException instead of the XQJ error.
      if (queryString == null) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0651"));
      }
      return executeQuery(new StringReader(queryString));
    }

    public XQResultSequence executeQuery(Reader queryReader) throws XQException{
      // The Reader and InputStream overloads share one path, which checks for null and closed
      // before reading.
      return executeQueryReaderOrInputStream(queryReader);
    }

    public XQResultSequence executeQuery(InputStream queryIs) throws XQException{
      return executeQueryReaderOrInputStream(queryIs);
    }

    public XQStaticContext getStaticContext() throws XQException {
      if (isClosed()) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0634"));
      }
      try {
	// Callers receive a clone rather than the held context; any failure from clone is rethrown as
	// an XQException carrying the same message.
	return (OXQDStaticContext) xqStaticContext.clone();
      } catch (Exception e) {
	throw new XQException(e.getMessage());
      }
    }

    public TimeZone getImplicitTimeZone() throws XQException { 
      if (isClosed()) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0634"));
      }
      // The time zone lives in the query helper, which serves every execution of this expression.
      return qryHelper.getImplicitTimezone();
    }

    public void setImplicitTimeZone(TimeZone tz)  throws XQException {
      if (isClosed()) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0634"));
      }
      qryHelper.setImplicitTimezone(tz);
    }

    public void bindObject(QName varName, Object varValue, XQItemType varType) throws XQException {
      // Null is refused before the type switch, since no branch could pick a type for it.
      if (varValue == null)
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      // Checked here so a closed expression or null name fails before any conversion; the typed
      // bind methods repeat the check.
      doBindChecks(varName);
      // Dispatch is on the runtime class of the value: primitive wrappers go to the matching typed
      // bind method, the rest are converted inline, and unknown classes end in XQJ-0665.
      if (varValue instanceof Boolean) 
		bindBoolean(varName, ((Boolean) varValue).booleanValue(), varType);
      else if (varValue instanceof Byte)
		bindByte(varName, ((Byte)varValue).byteValue(), varType);
      else if (varValue instanceof Float)
		bindFloat(varName, ((Float)varValue).floatValue(), varType);
      else if (varValue instanceof Double)
		bindDouble(varName, ((Double)varValue).doubleValue(), varType);
      else if (varValue instanceof Integer)
		bindInt(varName, ((Integer)varValue).intValue(), varType);
      else if (varValue instanceof Long)
		bindLong(varName, ((Long) varValue).longValue(), varType);
      else if (varValue instanceof Short)
		bindShort(varName, ((Short) varValue).shortValue(), varType);
      else if (varValue instanceof byte[]) {
		// Byte arrays default to hexBinary; only a requested type derived from hexBinary or
		// base64Binary is accepted, anything else gives XQJ-0629.
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		if (oxmlSeqType == null)
	  		oxmlSeqType = OXMLSequenceType.THEXBINARY;
		if (oxmlSeqType.isOfType(OXMLSequenceType.THEXBINARY)) {
	  		OXMLItem item = OXQDUtils.createHexItem(oxmlSeqType, (byte [])varValue, qryHelper);
	  		// Binding the XQJ context-item name sets the context item instead of adding a
	  		// variable, the same rule every bind method follows.
	  		if (varName.equals(XQConstants.CONTEXT_ITEM)) {
				ctxItem = item;
	  		} else {
				bindVars.put(varName, item);
			}
		} else if (oxmlSeqType.isOfType(OXMLSequenceType.TBASE64BINARY)) {
	  		OXMLItem item = OXQDUtils.createBase64Item(oxmlSeqType, (byte [])varValue, qryHelper);
	  		if (varName.equals(XQConstants.CONTEXT_ITEM)) {
				ctxItem = item;
	  		} else {
				bindVars.put(varName, item);
			}
		} else {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0629"));
		}
      } else if (varValue instanceof String) {
		// Strings go to bindString when the resolved type is xs:string or derived from it;
		// otherwise the text is parsed as an atomic value of the requested type.
		OXQDUtils.checkStringType(varType);
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		if (oxmlSeqType == null)
			oxmlSeqType = OXMLSequenceType.TSTRING;
		OXMLItem item = null;
		if (oxmlSeqType.isOfType(OXMLSequenceType.TSTRING))
	  		bindString(varName,(String) varValue, varType);
		else {
	  		// bindAtomicValue refuses a null type, so a default atomic type is built from the data
	  		// factory first.
	  		if (varType == null) {
				XQDataFactory df = (new OXQDDataFactory());
				varType = df.createAtomicType(29);
	  		}
	  		bindAtomicValue(varName,(String) varValue, varType);
		}
      } else if (varValue instanceof BigDecimal) {
		// BigDecimal defaults to xs:decimal unless the caller asks for another type.
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		if (oxmlSeqType == null)
	  		oxmlSeqType = OXMLSequenceType.TDECIMAL;
		OXMLItem item = OXQDUtils.createDecimalItem(oxmlSeqType, (BigDecimal)varValue, qryHelper);
		if (varName.equals(XQConstants.CONTEXT_ITEM)) 
			ctxItem = item;
		else
			bindVars.put(varName, item);
      } else if (varValue instanceof BigInteger) {
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		if (oxmlSeqType == null)
	  		oxmlSeqType = OXMLSequenceType.TINTEGER;
		// BigInteger shares the decimal factory by widening to BigDecimal with scale zero; its
		// default type is xs:integer.
		OXMLItem item = OXQDUtils.createDecimalItem(oxmlSeqType, new BigDecimal((BigInteger)varValue), qryHelper);
		if (varName.equals(XQConstants.CONTEXT_ITEM)) 
			ctxItem = item;
		else
			bindVars.put(varName, item);
      } else if (varValue instanceof Duration) {
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		// With no requested type, the type follows the fields set: year or month alone gives
		// yearMonthDuration, for example P1Y2M; day to second fields alone give dayTimeDuration,
		// for example P1DT2H; both groups, as in P1Y1D, give xs:duration.
		if (oxmlSeqType == null) {
			try {
				Duration d = (Duration)varValue;
				boolean ym = d.isSet(DatatypeConstants.YEARS) ||
							 d.isSet(DatatypeConstants.MONTHS);
				boolean dt = d.isSet(DatatypeConstants.DAYS) || 
							 d.isSet(DatatypeConstants.HOURS) || 
							 d.isSet(DatatypeConstants.MINUTES) || 
							 d.isSet(DatatypeConstants.SECONDS);
				if (  ym && dt) {
		  			oxmlSeqType = OXMLSequenceType.TDURATION;
				} else if (ym) {
		  			oxmlSeqType = OXMLSequenceType.TYMDURATION;
				} else {
		  			// A duration with none of the six fields set also lands here and is typed
		  			// dayTimeDuration.
		  			oxmlSeqType = OXMLSequenceType.TDTDURATION;
				}
			} catch (Exception e) {
				// Any exception while reading the duration fields is reported as XQJ-0663; the
				// original exception is not kept.
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0663")); 
			}
		}
		OXMLItem item = OXQDUtils.createDurationItem(oxmlSeqType, (Duration)varValue, qryHelper);
		if (varName.equals(XQConstants.CONTEXT_ITEM)) 
			ctxItem = item;
      	else
			bindVars.put(varName, item);
      } else if (varValue instanceof XMLGregorianCalendar) {
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		try {
			// With no requested type, the schema type reported by the calendar picks the item
			// type; any schema type not matched earlier falls through to gDay.
			if (oxmlSeqType == null) {
				XMLGregorianCalendar xc = (XMLGregorianCalendar)varValue;
				if (xc.getXMLSchemaType().equals(DatatypeConstants.DATETIME)) {
					oxmlSeqType = OXMLSequenceType.TDATETIME;
				} else if (xc.getXMLSchemaType().equals(DatatypeConstants.DATE)) {
					oxmlSeqType = OXMLSequenceType.TDATE;
				} else if (xc.getXMLSchemaType().equals(DatatypeConstants.TIME)) {
		  			oxmlSeqType = OXMLSequenceType.TTIME;
				} else if (xc.getXMLSchemaType().equals(DatatypeConstants.GYEARMONTH)) {
		  			oxmlSeqType = OXMLSequenceType.TGYEARMONTH;
				} else if (xc.getXMLSchemaType().equals(DatatypeConstants.GMONTHDAY)) {
		  			oxmlSeqType = OXMLSequenceType.TGMONTHDAY;
				} else if (xc.getXMLSchemaType().equals(DatatypeConstants.GYEAR)) {
		  			oxmlSeqType = OXMLSequenceType.TGYEAR;
				} else if (xc.getXMLSchemaType().equals(DatatypeConstants.GMONTH)) {
		  			oxmlSeqType = OXMLSequenceType.TGMONTH;
				} else {
		  			oxmlSeqType = OXMLSequenceType.TGDAY;
				}
	    	}
		} catch (Exception e) {
		    // getXMLSchemaType throws IllegalStateException when the set fields match no schema
		    // type; that and any other failure become XQJ-0664.
		    throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0664")); 
		}
		OXMLItem item = OXQDUtils.createXMLGregorianCalendarItem(oxmlSeqType, (XMLGregorianCalendar)varValue, qryHelper);
		if (varName.equals(XQConstants.CONTEXT_ITEM)) 
			ctxItem = item;
      	else
			bindVars.put(varName, item);
      } else if (varValue instanceof QName) {
		OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(varType);
		if (oxmlSeqType == null) {
	  		oxmlSeqType = OXMLSequenceType.TQNAME;
		}
		OXMLItem item = OXQDUtils.createQNameItem(oxmlSeqType, (QName)varValue, qryHelper);
		if (varName.equals(XQConstants.CONTEXT_ITEM)) 
			ctxItem = item;
		else
			bindVars.put(varName, item);
      } else if (varValue instanceof Node) {
		// Nodes go through bindNode, which derives the item type from the node when none is given.
		bindNode(varName, (Node)varValue, varType);
      } else {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0665"));
      }
    }

    public void bindBoolean(QName varName, boolean varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      // Each typed bind follows the same steps: check the name, map the XQJ type to an internal
      // type, fall back to the Java type's natural XML Schema type, build the item, then store it.
      OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = OXMLSequenceType.TBOOLEAN;
      OXMLItem item = OXQDUtils.createBooleanItem(oxmlSeqType, varValue, qryHelper);
      // Hashtable.put replaces an earlier binding of the same name, so the last bind of a variable
      // wins.
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindByte(QName varName, byte varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(type);
      // A byte defaults to xs:byte, as int, short and long default to xs:int, xs:short and
      // xs:long.
      if (oxmlSeqType == null)
		oxmlSeqType = FNUtil.TBYTE;
      OXMLItem item = OXQDUtils.createNumberItem(oxmlSeqType, varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindDouble(QName varName, double varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = OXMLSequenceType.TDOUBLE;
      OXMLItem item = OXQDUtils.createDoubleItem(oxmlSeqType, varValue, qryHelper);  
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindFloat(QName varName, float varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = OXMLSequenceType.TFLOAT;
      OXMLItem item = OXQDUtils.createFloatItem(oxmlSeqType, varValue, qryHelper);  
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindInt(QName varName, int varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = FNUtil.TINT;
      OXMLItem item = OXQDUtils.createNumberItem(oxmlSeqType, varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindLong(QName varName, long varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = FNUtil.TLONG;
      // Long values use their own factory method, while byte, short and int share
      // createNumberItem.
      OXMLItem item = OXQDUtils.createLongItem(oxmlSeqType, varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindNode(QName varName, Node varValue, XQItemType type) throws XQException {
      if (varValue == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      // A user-defined type for a node is refused with XQJ-0648; with no type the node's kind
      // decides it through the connection.
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		}
      } else {
		 type = OXQDUtils.getXQItemType(varValue, oxqConn);
      }
      OXMLItem item = OXQDUtils.createNodeItem(OXQDUtils.getOXMLType(type), varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindShort(QName varName, short varValue, XQItemType type) throws XQException {
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = FNUtil.TSHORT;
      OXMLItem item = OXQDUtils.createNumberItem(oxmlSeqType, varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindAtomicValue(QName varName, String varValue, XQItemType type) throws XQException {
      if (varValue == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      // Text alone cannot say which atomic type to parse it as, so the type is required.
      if (type == null) {
		throw new XQException (OXQDConnection.getMesg().getMessage0("XQJ-0666"));
      }
      doBindChecks(varName);
      OXMLSequenceType oxmlSeqType   = OXQDUtils.getOXMLType(type);
      // A type with no internal mapping binds the text as untyped atomic.
      if (oxmlSeqType == null) {
	
		oxmlSeqType = OXMLSequenceType.TUNTYPED;
      }
      OXMLItem item =  OXQDUtils.createAtomicItem(oxmlSeqType, varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindString(QName varName, String varValue, XQItemType type) throws XQException {
      if (varValue == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      // With no requested type, text binds as xs:string.
      OXMLSequenceType oxmlSeqType = OXQDUtils.getOXMLType(type);
      if (oxmlSeqType == null)
		oxmlSeqType = OXMLSequenceType.TSTRING;
      OXMLItem item = OXQDUtils.createStringItem(oxmlSeqType, varValue, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }

    public void bindDocument(QName varName, 
			     String document, 
			     String baseUri, 
			     XQItemType type) throws XQException {

      if (document == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      // A given type must be built in and of item kind 5, or the bind fails with XQJ-0648 or
      // XQJ-0649; every bindDocument overload applies the same test.
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		} else if (type.getItemKind() != 5) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"));
		}
      }

      OXMLSequenceType oxmlSeqType = OXQDUtils.getOXMLType(type);
      // The text is wrapped as a SAX InputSource so all document overloads reach one factory
      // method.
      StringReader sr = new StringReader(document);
      InputSource is = new InputSource(sr);
      // The base URI becomes the system ID, which a parser uses to resolve relative references in
      // the document.
      if (baseUri != null)
		is.setSystemId(baseUri);
      OXMLItem item = OXQDUtils.createDocumentItem(oxmlSeqType, is, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }
    
    public void bindDocument(QName varName, 
			     Reader documentReader, 
			     String baseUri, 
			     XQItemType type) throws XQException {
      if (documentReader == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		} else if (type.getItemKind() != 5) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"));
		}
      }

      OXMLSequenceType oxmlSeqType = OXQDUtils.getOXMLType(type);
      // The reader is not closed here; createDocumentItem is the only place that reads it.
      InputSource is = new InputSource(documentReader);
      if (baseUri != null)
		is.setSystemId(baseUri);
      OXMLItem item = OXQDUtils.createDocumentItem(oxmlSeqType, is, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }
    
    public void bindDocument(QName varName, 
			     InputStream documentStream, 
			     String baseUri, 
			     XQItemType type) throws XQException {
      if (documentStream == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		} else if (type.getItemKind() != 5) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"));
		}
      }

      OXMLSequenceType oxmlSeqType = OXQDUtils.getOXMLType(type);
      // The byte stream is handed to the parser unchanged, with no encoding set on the
      // InputSource.
      InputSource is = new InputSource(documentStream);
      if (baseUri != null)
		is.setSystemId(baseUri);
      OXMLItem item = OXQDUtils.createDocumentItem(oxmlSeqType, is, qryHelper);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) 
		ctxItem = item;
      else
		bindVars.put(varName, item);
    }
    
    public void bindDocument(QName varName, 
			     InputSource documentInputSource, 
			     XMLReader reader, 
			     XQItemType type) throws XQException {
      // Only the reader is checked for null here; the input source is handed to its parse method
      // as given.
      if (reader == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		} else if (type.getItemKind() != 5) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"));
		}
      }

      // Build a DOM from the SAX events of the given reader
      DocumentBuilder dh = new DocumentBuilder();
      // The builder becomes the reader's content handler, so parsing fills it with a DOM tree.
      reader.setContentHandler(dh);
      try {
		// Any parse failure, I/O or SAX, is reported as XQJ-0667 without the cause.
		reader.parse(documentInputSource);
      } catch (Exception e) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0667"));
      }
      // The finished tree is bound as a node, so the type checks run again in bindNode.
      bindNode(varName, dh.getRoot(), type);
    }    
    
    public void bindDocument(QName qName, 
			     XMLStreamReader reader, 
			     XQItemType type) throws XQException {
      if (reader == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(qName);
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		} else if (type.getItemKind() != 5) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"));
		}
      }
      // The StAX stream is turned into a DOM node first, then bound like any other node.
      Node n = OXQDUtils.cnvStreamToDOM(reader);
      bindNode(qName, n, type);
    }

    public void bindDocument(QName qName, 
			     Source xmlSource,
			     XQItemType type) throws XQException {
      if (xmlSource == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(qName);
      if (type != null) {
		if (OXQDUtils.userDefinedType(type)) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0648"));
		} else if (type.getItemKind() != 5) {
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0649"));
		}
      }
      InputStream is;
      Reader r;
      // The system ID serves as base URI only for stream sources; DOM and SAX sources go through
      // paths that take no base URI.
      String baseUri = xmlSource.getSystemId();
      if (xmlSource instanceof DOMSource){
		Node n = ((DOMSource)xmlSource).getNode();
		if (n == null) 
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0668"));
         bindNode(qName, n, type);
      } else if (xmlSource instanceof SAXSource){
		// A SAX source needs both an input source and an XML reader; either one missing gives
		// XQJ-0669.
		InputSource sis = ((SAXSource)xmlSource).getInputSource();
		if (sis == null)
	  		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0669"));
		XMLReader xr = ((SAXSource)xmlSource).getXMLReader();
		if (xr == null)
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0669"));
		bindDocument(qName, sis, xr, type);
      } else if (xmlSource instanceof StreamSource){
		is = ((StreamSource)xmlSource).getInputStream();
		if (is == null) {
	  		r = ((StreamSource)xmlSource).getReader();
	  		if (r == null) {
            	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0670"));
	  		} else { // Reader found
	    		bindDocument(qName, r, baseUri, type);
	  		}
		} else { // InputStream found
	  		bindDocument(qName, is, baseUri, type);
		}
      } else {
		// Source types other than DOM, SAX and stream sources are refused.
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0652"));
      }
    }  

    public void bindItem(QName varName, XQItem varValue) throws XQException {
      if (varValue == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      doBindChecks(varName);
      // check that the item has not been closed before binding
      if (varValue.isClosed()) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0627"));
      }

      // check to see if item is a valid OXQDItem
      if (varValue instanceof OXQDItem) {
	if (varName.equals(XQConstants.CONTEXT_ITEM)) {
	  ctxItem = ((OXQDItem)varValue).getOXMLItem();
	} else {
	  bindVars.put(varName, ((OXQDItem)varValue).getOXMLItem());
	} 
      }else{
		// Items from other XQJ implementations cannot give their internal item, so they are
		// refused.
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0622"));
      }
    }

    public void bindSequence(QName varName, XQSequence varValue) throws XQException {
      // The closed and null-name checks run before the null test, so those errors win over
      // XQJ-0650.
      doBindChecks(varName);
      if (varValue == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
      }
      if (varValue.isClosed()) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
      }
      // A sequence bound to the context item sets ctxItem to its item, as the other bind methods
      // do; any other sequence is stored in bindVars.
      OXMLSequence seq = OXQDUtils.createOXMLSequence(null, varValue);
      if (varName.equals(XQConstants.CONTEXT_ITEM)) {
		// The sequence is advanced once to reach its first item, which becomes the context item;
		// any later items are not bound.
		seq.next();
		ctxItem = seq.getItem();
      } else
		bindVars.put(varName, seq);
    }

    //======================================================================
    // PRIVATE HELPER METHODS
    //======================================================================
    private void bindVariables(OXQDXQueryHelper queryHelper) throws XQException {
      // Values are told apart by class: query items and query sequences are passed to the database
      // expression, and anything else in the table fails the run.
      Enumeration keys = bindVars.keys();
      while (keys.hasMoreElements()) {
	QName key = (QName)keys.nextElement();
	Object value = (Object) bindVars.get(key);
	if (value instanceof OXQDQueryItem) {
	  OXQDQueryItem bindItem = (OXQDQueryItem) value;
	  // Writes into the field set by the current execution; the queryHelper parameter is not read.
	  xdbExpr.setItem(key, bindItem);
	} else if (value instanceof OXQDXQuerySequence) { 
	  OXQDXQuerySequence bindSeq = (OXQDXQuerySequence) value;
	  xdbExpr.setSequence(key, bindSeq); 
	} else if (value instanceof XQItem) { 
	  throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0630"));
	} else
	  throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0628"));
      }
    }

    /**
     * Shared first step of the bind methods: closed expressions give XQJ-0634 and null names give
     * XQJ-0643.
     */
    private void doBindChecks(QName varName) throws XQException { 
      if (isClosed()) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0634"));
      } 
      if (varName == null) {
	throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0643"));
      }
    }

    // Common method executeQuery() calls
    private XQResultSequence executeQueryReaderOrInputStream(Object queryObject) throws XQException { 
      // Null and closed are checked before the old result is touched, so a failed call leaves the
      // previous result open.
      if (queryObject == null) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0651"));
      }
      if (isClosed()) {
		throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0634"));
      }

      // Closing the previous result keeps at most one open result per expression.
      if (seq != null) {
		seq.close();
      }
      // The database JDBC connection that will run the query is fetched before the text is read.
      Connection conn = oxqConn.getXDBConnection(); 
      String queryStr = null;
      if (queryObject instanceof java.io.Reader) {
		// The whole query is read into a string, since it must be parsed and rewritten before it
		// is sent.
		queryStr = OXQDUtils.read2String((Reader) queryObject);
      } else { // InputStream 
	    queryStr = OXQDUtils.convertStreamToString((InputStream) queryObject);
      }

      OXQConnection mtConn = OXQView.getConnection(oxqConn.getXQMidtierConnection());
      // The query is turned into XQueryX on the mid-tier connection so its existing prolog
      // declarations can be found.
      OXQDXQueryDeclarationExtracter queryDeclarationExtracter = new OXQDXQueryDeclarationExtracter(OXQDUtils.getXQueryX(queryStr, mtConn));

      // Declarations from the static context are prepended, with the extracter showing which ones
      // the query already has.
      queryStr = OXQDUtils.prependStaticContextDeclarations(xqStaticContext, queryStr, queryDeclarationExtracter);

      // A new database expression is built for each run; the one from the previous run is dropped.
      xdbExpr= new OXQDXDBConnExpr(conn, queryStr);
      
      // With no bound context item, none is set on the expression.
      if (ctxItem != null)
		xdbExpr.setContextItem(ctxItem);

      // The query helper made with the expression serves every execution, so an implicit time
      // zone set through setImplicitTimeZone stays set.
      bindVariables(qryHelper);
      // The result iterator shares the query helper and the new expression, so both must be set up
      // before it is made.
      OXQDXQuerySequence seqIter = new OXQDXQuerySequence(qryHelper, xdbExpr);
      seq = new OXQDResultSequence(seqIter, this, oxqConn);

      // When the binding mode is 1, bindings are dropped after each run and must be bound again
      // before the next; the context item is kept.
      if (xqStaticContext.getBindingMode() == 1) {
		bindVars.clear();
      }
      return seq;
    }
}
