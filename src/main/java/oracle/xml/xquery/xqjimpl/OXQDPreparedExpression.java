/*
 * Implements an XQuery prepared expression over a database-backed engine. The constructor reads
 * the query text, extracts its prolog declarations, prepends declarations from the static context
 * and hands the result to an OXQDXDBConnExpr that holds the text and all bindings. Each bind
 * method turns a Java value into an OXMLItem, using a default type when none is given. It stores
 * the item in xdbExpr, as the context item after a type check against the static context or as a
 * named external variable. executeQuery pairs qryHelper with xdbExpr into a result sequence. The
 * set of declared variable names is built lazily and shared by the binding checks and the variable
 * queries.
 */
package oracle.xml.xquery.xqjimpl;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.util.HashSet;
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
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQSequenceType;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.parser.v2.DocumentBuilder;
import oracle.xml.xquery.OXQConnection;
import oracle.xml.xquery.OXQView;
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

public class OXQDPreparedExpression implements XQPreparedExpression {
	/**
	 * Set to null by close, after which isClosed depends only on the closed flag.
	 */
	private OXQDConnection oxqConn;
	private OXQDXQueryHelper qryHelper;
	private boolean closed;
	/**
	 * The result sequence from the most recent executeQuery; it is closed before a new one is made
	 * and when this expression is closed.
	 */
	private XQResultSequence seq;
	/**
	 * Holds the rewritten query text together with every bound variable and the context item; the
	 * bind methods, the unbound-variable query and executeQuery all go through it.
	 */
	private OXQDXDBConnExpr xdbExpr;
	private OXQDStaticContext xqStaticContext;
	/**
	 * Prolog declarations parsed once from the caller's query text; createQNamesFromStrings turns
	 * them into varQNames.
	 */
	private OXQDXQueryDeclarationExtracter queryDecls;
	/**
	 * Lazy cache of declared external variable names, null until the first call that needs it
	 * builds it from queryDecls.
	 */
	private HashSet varQNames;
	/**
	 * After construction this holds the text with the static-context declarations prepended, not
	 * the text the caller supplied.
	 */
	private String xquery;

	/**
	 * Reads and rewrites the query and builds xdbExpr. The context must be an OXQDStaticContext,
	 * since it is cast without a check.
	 */
	OXQDPreparedExpression(InputSource in, OXQDConnection conn,
			XQStaticContext context, boolean transacted) throws XQException
    {
		xqStaticContext = (OXQDStaticContext) context;
		qryHelper = xqStaticContext.createQueryStateDB();
		oxqConn = conn;

		Connection xdbConnection;
		xdbConnection = conn.getXDBConnection();

		// A character stream takes precedence; the byte stream is read only when the InputSource
		// carries no Reader.
		if (in.getCharacterStream() != null)
			xquery = OXQDUtils.read2String(in.getCharacterStream());
		else
			xquery = OXQDUtils.convertStreamToString(in.getByteStream());

		OXQConnection oxmlConn;
		// Declaration extraction needs the mid-tier connection, because the query is first
		// converted to XQueryX there.
		oxmlConn = OXQView.getConnection(conn.getXQMidtierConnection());

		// extract all prolog declarations
		queryDecls = new OXQDXQueryDeclarationExtracter(
				OXQDUtils.getXQueryX(xquery, oxmlConn));

		// Runs after extraction, so queryDecls reflects only what the caller's own query declares,
		// while xdbExpr receives the combined text.
		xquery = OXQDUtils.prependStaticContextDeclarations(xqStaticContext,
				xquery, queryDecls);
		xdbExpr = new OXQDXDBConnExpr(xdbConnection, xquery);
		qryHelper = xqStaticContext.createQueryStateDB();
		oxqConn = conn;
		varQNames = null;
	}

    /**
     * Throws when the expression or its connection is closed; otherwise it returns without further
     * action.
     */
    public void cancel() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
	}

	/**
	 * An open expression still reports closed once its connection is closed, so every method
	 * guarded by isClosed fails after the connection goes away.
	 */
	public boolean isClosed() 
    {
        if (oxqConn != null)
            return closed || oxqConn.isClosed();
        else
            return closed;
	}

	/**
	 * Repeated calls are no-ops because the first check returns early. The open result sequence is
	 * closed before the connection reference is dropped.
	 */
	public void close() throws XQException 
    {
        if (isClosed()) return;
        if (seq != null) seq.close();
        closed = true;
        oxqConn = null;
	}

	void cleanup()
    {
    } 

	/**
	 * Only one result sequence per expression is open at a time: a second call closes the first
	 * before building the new one.
	 */
	public XQResultSequence executeQuery() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
        if (seq != null) 
            seq.close();
        
		// The sequence is built from the shared qryHelper and xdbExpr, so time zone settings and
		// bindings made before this call shape the result.
		OXQDXQuerySequence seqImpl = new OXQDXQuerySequence(qryHelper, xdbExpr);			
		seq = new OXQDResultSequence(seqImpl, this, oxqConn);
        // In deferred binding mode the bindings are cleared once the sequence exists, so a later
        // executeQuery needs every variable bound again.
        if(xqStaticContext.getBindingMode() == XQConstants.BINDING_MODE_DEFERRED)
        {
            xdbExpr.clearBindVars();
        }
		return seq;
	}

	/**
	 * Returns every declared external variable, bound or not; the array order follows the HashSet
	 * and is unspecified.
	 */
	public QName[] getAllExternalVariables() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }

		if (varQNames == null)
			varQNames = OXQDUtils.createQNamesFromStrings(qryHelper,
					queryDecls);

        return (QName[])((QName[])varQNames.toArray(new QName[varQNames.size()]));
	}

	public QName[] getAllUnboundExternalVariables() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
		if (varQNames == null)
			varQNames = OXQDUtils.createQNamesFromStrings(qryHelper,
					queryDecls);

        // xdbExpr filters the declared names down to those with no value yet. Example: declared $a
        // and $b, only $a bound, gives an array holding $b.
        HashSet result = xdbExpr.getAllUnboundVarsAsQNames(varQNames);
		return (QName[])((QName[])result.toArray(new QName[result.size()]));
	}

	/**
	 * Returns the same fixed item type whatever the query text is. This closed check uses message
	 * key XQJ-0618 rather than XQJ-0626.
	 */
	public XQSequenceType getStaticResultType() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0618"));
        }
		// TODO: Notimplemented: achieve getSequenceType function to get the
		// static resulttype from the XQuery engine.
		return OXQDUtils.makeOXQSequenceType(OXMLSequenceType
				.createItemType(4));
	}

	/**
	 * Rejects a null name, then a name the query does not declare, reporting it in the message.
	 * For a declared name it returns the same fixed type as getStaticResultType.
	 */
	public XQSequenceType getStaticVariableType(QName varName)
			throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0618"));
        }
        if (varName == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));
        }
		if (varQNames == null)
			varQNames = OXQDUtils.createQNamesFromStrings(qryHelper,
					queryDecls);

        if (!varQNames.contains(varName))
            throw new XQException(OXQDConnection.getMesg()
					.getMessage1("XQJ-0742", varName
							.toString()));
		// TODO: Notimplemented: achieve getSequenceType function to get the
		// type of a variable
		return OXQDUtils.makeOXQSequenceType(OXMLSequenceType
				.createItemType(4));
	}

	public XQStaticContext getStaticContext() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
		// return a copy of the static context.
		OXQDStaticContext sc;
        try
        {
		    // A clone is returned so changes made by the caller do not reach the context used for
		    // bindings. Any clone failure is rethrown as an XQException carrying only its message.
		    sc = (OXQDStaticContext)xqStaticContext.clone();
        }
        catch (Exception e) { throw new XQException(e.getMessage()); }

		return sc;
	}

	public TimeZone getImplicitTimeZone() throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
		// The time zone lives in qryHelper, which executeQuery passes to each new sequence, so a
		// change applies to later executions.
		return qryHelper.getImplicitTimezone();
	}

	public void setImplicitTimeZone(TimeZone implicitTimeZone)
			throws XQException 
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
		qryHelper.setImplicitTimezone(implicitTimeZone);
	}

	/**
	 * Dispatches on the runtime class of value in the order tested here. A null value is rejected
	 * before doBindChecks, so it is reported even on a closed expression. Wrapper types delegate
	 * to the typed bind methods, which repeat the checks.
	 */
	public void bindObject(QName varName, Object value, XQItemType type)
			throws XQException 
    {
		if (value == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}
        doBindChecks(varName);
		if (value instanceof Boolean)
		{
			bindBoolean(varName, ((Boolean) value).booleanValue(), type);
		}
		else if (value instanceof Byte)
		{
			bindByte(varName, ((Byte) value).byteValue(), type);
		}
		else if (value instanceof Float)
		{
			bindFloat(varName, ((Float) value).floatValue(), type);
		}
		else if (value instanceof Double)
		{
			bindDouble(varName, ((Double) value).doubleValue(), type);
		}
		else if (value instanceof Integer)
		{
			bindInt(varName, ((Integer) value).intValue(), type);
		}
		else if (value instanceof Long)
		{
			bindLong(varName, ((Long) value).longValue(), type);
		}
		else if (value instanceof Short)
		{
			bindShort(varName, ((Short) value).shortValue(), type);
		}
		else if (value instanceof byte[])
		{

			// A byte array defaults to hexBinary. An explicit type must be hexBinary or
			// base64Binary, or the bind fails with XQJ-0629.
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
			if (oxmlType == null)
				oxmlType = OXMLSequenceType.THEXBINARY;

			// hexBinary
			if (oxmlType.isOfType(OXMLSequenceType.THEXBINARY))
			{
				OXMLItem item = OXQDUtils.createHexItem(oxmlType,
						(byte[]) value, qryHelper);
                setItem(varName, item);
			}
			else if (oxmlType.isOfType(OXMLSequenceType.TBASE64BINARY))
			{
				OXMLItem item = OXQDUtils.createBase64Item(oxmlType,
						(byte[]) value, qryHelper);
                setItem(varName, item);
			}
			else
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0629"));
			}
		}
		else if (value instanceof String)
		{

			// check whether the type is one of the XQuery string types like
			// anyURI, string, untypedAtomic or unrelated types.
			OXQDUtils.checkStringType(type);
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);

			if (oxmlType == null)
				oxmlType = OXMLSequenceType.TSTRING;

			// string types are bound as strings, all others as atomic values.
			if (oxmlType.isOfType(OXMLSequenceType.TSTRING))
				bindString(varName, (String) value, type);
			else
			{
				XQDataFactory xdf = null;
				if (type == null) {
					xdf = new OXQDDataFactory();
					type = xdf.createAtomicType(29);
				}
				bindAtomicValue(varName, (String) value, type);
			}
		}
		else if (value instanceof BigDecimal)
		{
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
			if (oxmlType == null)
				oxmlType = OXMLSequenceType.TDECIMAL;

			OXMLItem item = OXQDUtils.createDecimalItem(oxmlType,
					(BigDecimal) value, qryHelper);
            setItem(varName, item);
		}
		else if (value instanceof BigInteger)
		{
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
			if (oxmlType == null)
				oxmlType = OXMLSequenceType.TINTEGER;
			// The BigInteger is widened exactly to a BigDecimal, so it shares the decimal item
			// builder while defaulting to the integer type.
			BigDecimal d = new BigDecimal((BigInteger) value);
            OXMLItem item = OXQDUtils.createDecimalItem(oxmlType, d, qryHelper);
            setItem(varName, item);
		}
		else if (value instanceof Duration)
		{
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
			// With no type given, the type is inferred from which fields are set. P1Y2M gives
			// yearMonthDuration, P1DT2H gives dayTimeDuration, P1Y1D gives duration, and a value
			// with none of the tested fields set falls to dayTimeDuration.
			if (oxmlType == null) {
				Duration d = (Duration) value;
				try {
				boolean isYMDur = 
					(d.isSet(DatatypeConstants.YEARS) || d.isSet(DatatypeConstants.MONTHS));
				boolean isDDur = 
					(d.isSet(DatatypeConstants.DAYS) || d.isSet(DatatypeConstants.HOURS) || d.isSet(DatatypeConstants.MINUTES) || d.isSet(DatatypeConstants.SECONDS));
				if (isYMDur && isDDur)
					oxmlType = OXMLSequenceType.TDURATION; 
				else if (isYMDur)
					oxmlType = OXMLSequenceType.TYMDURATION;
				else
					oxmlType = OXMLSequenceType.TDTDURATION;
				}
				catch (Exception e) 
				{
		            throw new XQException(OXQDConnection.getMesg().getMessage0(
			                "XQJ-0663"));
				}
			}			  
            OXMLItem item = OXQDUtils.createDurationItem(oxmlType,
					(Duration) value, qryHelper);
            setItem(varName, item);
		}
		else if (value instanceof XMLGregorianCalendar)
		{
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
			try {
			// With no type given, the calendar's own XML Schema type picks the item type. A
			// calendar with year, month and day but no time maps to date, and any kind not matched
			// earlier falls to gDay.
			if (oxmlType == null) 
			{
					XMLGregorianCalendar d = (XMLGregorianCalendar) value;
					if (d.getXMLSchemaType().equals(DatatypeConstants.DATETIME))
						oxmlType = OXMLSequenceType.TDATETIME;
					else if (d.getXMLSchemaType().equals(DatatypeConstants.DATE))
						oxmlType = OXMLSequenceType.TDATE;
					else if (d.getXMLSchemaType().equals(DatatypeConstants.TIME))
						oxmlType = OXMLSequenceType.TTIME;
					else if (d.getXMLSchemaType().equals(DatatypeConstants.GYEARMONTH))
						oxmlType = OXMLSequenceType.TGYEARMONTH;
					else if (d.getXMLSchemaType().equals(DatatypeConstants.GMONTHDAY))
						oxmlType = OXMLSequenceType.TGMONTHDAY;
					else if (d.getXMLSchemaType().equals(DatatypeConstants.GYEAR))
						oxmlType = OXMLSequenceType.TGYEAR;
					else if (d.getXMLSchemaType().equals(DatatypeConstants.GMONTH))
						oxmlType = OXMLSequenceType.TGMONTH;
					else 
						oxmlType = OXMLSequenceType.TGDAY;
			}
			}
			catch (Exception e) {
	            throw new XQException(OXQDConnection.getMesg().getMessage0(
                "XQJ-0664"));
			}

			OXMLItem item = OXQDUtils.createXMLGregorianCalendarItem(oxmlType,
					(XMLGregorianCalendar) value, qryHelper);
            setItem(varName, item);
		}
		else if (value instanceof QName)
		{
			OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
			// A QName defaults to the xs:QName item type.
			if (oxmlType == null)
				oxmlType = OXMLSequenceType.TQNAME;
			OXMLItem item = OXQDUtils.createQNameItem(oxmlType,
					(QName) value, qryHelper);
            setItem(varName, item);
		}
		else if (value instanceof Node)
		{
			bindNode(varName, (Node) value, type);
		}

		else
		{
			// Any other class, for example a Character, is rejected.
			throw new XQException(OXQDConnection.getMesg().getMessage0(
					"XQJ-0665"));
		}

	}

	/**
	 * Each typed bind method follows the same order: check the value, run doBindChecks, pick a
	 * default type, build the item, then route it either to the context item or to a named
	 * variable.
	 */
	public void bindString(QName varName, String value, XQItemType type)
			throws XQException 
    {
        if (value == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
        }
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null)
			oxmlType = OXMLSequenceType.TSTRING;
		OXMLItem item = OXQDUtils.createStringItem(oxmlType, value,
				qryHelper);
        // A context item is checked against the static context's declared context item type before
        // it is stored; named variables get no such check here.
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {   
		    xdbExpr.setItem(varName, item);
        }
	}

	public void bindBoolean(QName varName, boolean value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null) oxmlType = OXMLSequenceType.TBOOLEAN;

		OXMLItem item = OXQDUtils.createBooleanItem(oxmlType,
				value, qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	public void bindByte(QName varName, byte value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		// Byte, short and int all use createNumberItem and differ only in their default type; long
		// uses createLongItem.
		if (oxmlType == null) oxmlType = FNUtil.TBYTE;
		OXMLItem item = OXQDUtils.createNumberItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	public void bindDouble(QName varName, double value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null) oxmlType = OXMLSequenceType.TDOUBLE;
		OXMLItem item = OXQDUtils.createDoubleItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	public void bindFloat(QName varName, float value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null) oxmlType = OXMLSequenceType.TFLOAT;
		OXMLItem item = OXQDUtils.createFloatItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	public void bindInt(QName varName, int value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);

		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null) oxmlType = FNUtil.TINT;
		OXMLItem item = OXQDUtils.createNumberItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	public void bindLong(QName varName, long value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);

		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null) oxmlType = FNUtil.TLONG;
		OXMLItem item = OXQDUtils.createLongItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	/**
	 * A node is main-memory content. With no type, one is derived from the node itself so
	 * getOXMLType always has a type to map.
	 */
	public void bindNode(QName varName, Node value, XQItemType type)
			throws XQException 
    {
		if (value == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}
        doBindChecks(varName);

        if (type != null)
        {
            // User-defined types are not accepted for nodes and fail with XQJ-0648.
            if (OXQDUtils.userDefinedType(type))
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0648"));
            }
        }
        else
        {
           type = OXQDUtils.getXQItemType(value, oxqConn);       
        }
		// main memory node binding
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		OXMLItem item = OXQDUtils.createNodeItem(oxmlType, (Node) value,
				qryHelper);
		if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	public void bindShort(QName varName, short value, XQItemType type)
			throws XQException 
    {
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		if (oxmlType == null) oxmlType = FNUtil.TSHORT;
		OXMLItem item = OXQDUtils.createNumberItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	/**
	 * A type is required: after the null value check, a null type fails with XQJ-0666 before the
	 * variable is even looked up.
	 */
	public void bindAtomicValue(QName varName, String value, XQItemType type)
			throws XQException 
	{
        if (value == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
        }

		if (type == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0666"));
		}
        doBindChecks(varName);
		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		// When the given type maps to no engine type, the text is bound as untypedAtomic.
		if (oxmlType == null) oxmlType = OXMLSequenceType.TUNTYPED;
		OXMLItem item = OXQDUtils.createAtomicItem(oxmlType, value,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
		    xdbExpr.setItem(varName, item);
        }
	}

	/**
	 * The string is parsed as a document. An explicit type must not be user-defined and must have
	 * item kind 5, otherwise XQJ-0648 or XQJ-0649 is thrown.
	 */
	public void bindDocument(QName varName, String value, String baseURI,
			XQItemType type) throws XQException 
    {
		
		if (value == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}
        doBindChecks(varName);

		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0648"));
			}
            if (type.getItemKind() != 5)
            {
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0649"));
            }
		}

		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		StringReader valueReader = new StringReader((String) value);
		InputSource in = new InputSource(valueReader);
		// The base URI becomes the InputSource system id, so the document keeps it during parsing.
		if (baseURI != null)
			in.setSystemId(baseURI);
		OXMLItem item = OXQDUtils.createDocumentItem(oxmlType, in,
				qryHelper);

		if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	/**
	 * Same checks and routing as the string form, but parsing reads from the caller's Reader
	 * directly.
	 */
	public void bindDocument(QName varName, Reader value, String baseURI,
			XQItemType type) throws XQException 
    {

        if (value == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
        }
        doBindChecks(varName);

		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0648"));
			}
            if (type.getItemKind() != 5)
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0649"));
            }
		}

		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		InputSource in = new InputSource((Reader)value);
		if (baseURI != null)
			in.setSystemId(baseURI);

		OXMLItem item = OXQDUtils.createDocumentItem(oxmlType, in,
				qryHelper);
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
	}

	/**
	 * Same as the Reader form, with the InputStream given to the parser as the byte stream.
	 */
	public void bindDocument(QName varName, InputStream value, String baseURI,
			XQItemType type) throws XQException 
    {
        if (value == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
        }

        if (value == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
        }

        doBindChecks(varName);
        if (type != null)
        {
            if (OXQDUtils.userDefinedType(type))
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0648"));
            }
            if (type.getItemKind() != 5)
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0649"));
            }
        }

		OXMLSequenceType oxmlType = OXQDUtils.getOXMLType(type);
		InputSource in = new InputSource((InputStream)value);
		if (baseURI != null)
			in.setSystemId(baseURI);

		OXMLItem item = OXQDUtils.createDocumentItem(oxmlType, in,
				qryHelper);

        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
    		xdbExpr.setItem(varName, item);
        }
    }


	/**
	 * Parses with the caller's XMLReader into a DOM, then binds the root through bindNode.
	 * Variable checks happen only in bindNode, so a closed expression or an undeclared name is
	 * reported after parsing finishes.
	 */
	public void bindDocument(QName varName, InputSource value,
			XMLReader xmlReader, XQItemType type) throws XQException
    {

		if (xmlReader == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}

		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0648"));
			}
            if (type.getItemKind() != 5)
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0649"));
            }
		}

		// create a document builder and a new document from the
		// current parse state.
		DocumentBuilder docBuilder = new DocumentBuilder();
		// Replaces any content handler already set on the reader, so events during parse go to the
		// document builder.
		xmlReader.setContentHandler(docBuilder);
		try 
		{
			xmlReader.parse((InputSource) value);
		} 
		catch (Exception e) 
		{
			// Any parse failure, SAX or I/O, is reported as XQJ-0667 without the original message.
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0667"));
		}
		//now bind this to the node just created.
		bindNode(varName,docBuilder.getRoot(),type);
	}

	/**
	 * Converts the stream reader's events into a DOM node and binds it through bindNode, which
	 * performs the variable checks.
	 */
	public void bindDocument(QName varName, XMLStreamReader getElementReader,
			XQItemType type) throws XQException 
    {
		if (getElementReader == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}

		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0648"));
			}
            if (type.getItemKind() != 5)
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0649"));
            }
		}

		Node node;
		node = OXQDUtils.cnvStreamToDOM((XMLStreamReader) getElementReader);

		bindNode(varName, node, type);

	}

	/**
	 * Dispatches on the Source subclass. The type is validated here and again in the delegated
	 * method, while the system id serves as base URI only for the stream case.
	 */
	public void bindDocument(QName varName, Source value, XQItemType type)
			throws XQException 
    {

		// stream source, domsource and saxsource
        if (value == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
        }
        doBindChecks(varName);
		if (type != null)
		{
			if (OXQDUtils.userDefinedType(type))
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0(
						"XQJ-0648"));
			}
            if (type.getItemKind() != 5)
            {
                throw new XQException(OXQDConnection.getMesg().getMessage0(
                            "XQJ-0649"));
            }
		}

		String baseURI = value.getSystemId();

		if (value instanceof DOMSource) 
		{			
			Node node = ((DOMSource) value).getNode();
			if (node == null)
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0668"));
			}
			// A DOMSource must carry a node (XQJ-0668 otherwise); its system id is not passed on.
			bindNode(varName,node, type);

		} 
		else if (value instanceof SAXSource) 
		{
			InputSource sourceto = ((SAXSource) value).getInputSource();

			// A SAXSource needs both an InputSource and an XMLReader; either one missing gives
			// XQJ-0669.
			if (sourceto == null)
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0669"));
			}

			XMLReader xmlReader = ((SAXSource) value).getXMLReader();

			if (xmlReader == null)
			{
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0669"));
			}

			bindDocument(varName, sourceto, xmlReader, type);
		} 
		else 
			if (value instanceof StreamSource)
			{
				// A StreamSource with an InputStream uses it even if a Reader is also set; the
				// Reader is used only when there is no stream, and neither present gives XQJ-0670.
				InputStream is = ((StreamSource) value).getInputStream();
				if (is == null)
				{

					Reader reader = ((StreamSource) value).getReader();
					if (reader == null)
					{
						throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0670"));
					}
					else
					{
						bindDocument(varName, reader, baseURI, type);
						return;
					}

				}

				bindDocument(varName, is, baseURI, type);

			}
			else
			{
				// Source kinds other than DOM, SAX and stream are rejected with XQJ-0652.
				throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0652"));
			}
	}

	/**
	 * Unlike bindObject, the variable checks run before the null check, so a null item on a closed
	 * expression reports the closed state.
	 */
	public void bindItem(QName varName, XQItem value) throws XQException 
    {

        doBindChecks(varName);
		if (value == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}

		if (value.isClosed())
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0627"));
		}

		// Only items created by this implementation are accepted, because the engine item is taken
		// from OXQDItem; items from elsewhere fail with XQJ-0623.
		if (value instanceof OXQDItem)
		{			
            if (varName.equals(XQConstants.CONTEXT_ITEM))
            {
                XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
                OXQDUtils.contextItemTypeCheck(((OXQDItem) value).getOXMLItem(), ctxTyp, oxqConn);
                xdbExpr.setContextItem(((OXQDItem) value).getOXMLItem());
            }
            else
            {
			    xdbExpr.setItem(varName, ((OXQDItem) value).getOXMLItem());
            }
		} 
		else
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0623"));
		}
	}

	/**
	 * The XQJ sequence is converted to an engine sequence before any binding. Failures during
	 * binding are rethrown with only their message.
	 */
	public void bindSequence(QName varName, XQSequence value)
			throws XQException 
    {
        doBindChecks(varName);
		if (value == null)
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0650"));
		}
		if (value.isClosed())
		{
			throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
		}

		OXMLSequence oxqSequence = OXQDUtils.createOXMLSequence(qryHelper,
				value);

		try
		{
			// A sequence bound to the context item sets it to its item, as bindItem does.
			if (varName.equals(XQConstants.CONTEXT_ITEM) && oxqSequence.next())
				xdbExpr.setContextItem(oxqSequence.getItem());
			else
				xdbExpr.setSequence(varName, oxqSequence);
		}
		catch (Exception e)
		{
			throw new XQException(e.getMessage());
		}
    }

    /**
     * Shared guard for every bind path: closed state first (XQJ-0626), then a null name
     * (XQJ-0643), then the name must be declared or be the context item. Example: a query
     * declaring only $x rejects a bind to $y with XQJ-0742.
     */
    private void doBindChecks(QName varName) throws XQException
    {
        if (this.isClosed())
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0626"));
        }
        if (varName == null)
        {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0643"));
        }

        // Builds the declared-name cache on first use, so the first bind pays for converting the
        // declarations.
        if (varQNames == null)
            varQNames = OXQDUtils.createQNamesFromStrings(qryHelper, queryDecls);

        if (!varQNames.contains(varName) && !varName.equals(XQConstants.CONTEXT_ITEM))
            throw new XQException(OXQDConnection.getMesg()
                    .getMessage1("XQJ-0742", varName
                        .toString()));
    }

    /**
     * Routing step used by bindObject for the types it builds itself: the context item goes
     * through the static type check, and any other name is stored as a variable in xdbExpr.
     */
    void setItem(QName varName, OXMLItem item) throws XQException
    {
        if (varName.equals(XQConstants.CONTEXT_ITEM))
        {
            XQItemType ctxTyp = xqStaticContext.getContextItemStaticType();
            OXQDUtils.contextItemTypeCheck(item, ctxTyp, oxqConn);
            xdbExpr.setContextItem(item);
        }
        else
        {
            xdbExpr.setItem(varName, item);
        }
    }

}
