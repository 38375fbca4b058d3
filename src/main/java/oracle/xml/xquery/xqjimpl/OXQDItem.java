package oracle.xml.xquery.xqjimpl;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.xml.bind.DatatypeConverter;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQSequence;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.util.OraURI;
import oracle.xml.util.OraURIException;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OWContentHandler;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * An OXQDItem implements the XQItem interface. It represents an OXMLItem,
 * which is a wrapper for a native XMLNode to provide typechecking and other
 * conversions.
 */
public class OXQDItem implements XQItem {

  private final OXMLItem xmlItem;

  private boolean closed;
  XQSequence seq;

  /**
    * Creates an OXQDItem, given an OXMLItem and XQSequence to which this
    * item belongs to.
    *
    * @param item       OXMLItem is what this XQItem represents
    * @param s          the parent XQSequence to which this belongs to.
    */
  OXQDItem (final OXMLItem item, final XQSequence s) {
    xmlItem = item;
    closed = false;
    seq = s;
  }

  /**
    * Creates an OXQDItem, given an OXMLItem that it represents.
    *
    * @param item       OXMLItem is what this XQItem represents
    */
  OXQDItem (final OXMLItem item) {
    xmlItem = item;
    closed = false;
    seq = null;
  }

  /**
    * Closes this XQItem and drops its reference to the parent sequence.
    * After this method is called, this XQItem becomes closed and calling
    * any other methods on it throws a XQException.
    *
  * @throws javax.xml.xquery.XQException
  */
  @Override
  public void close() throws XQException {
    // The sequence reference is dropped so a closed item no longer keeps its sequence reachable or
    // reflects the sequence's state.
    seq = null;
    closed = true;
  }

  /**
    * Checks the status of XQItem, to see if it is closed. A XQItem can be
    * closed by a explicitly calling close(), when the XQResultSequence to it
    * belongs to gets closed, or when the XQResultSequence.next() method is
    * invoked.
    *
    * @return true if the item is closed, false otherwise.
  */
  @Override
  public boolean isClosed() {
    // An item also counts as closed once its parent sequence is closed, even if close() was never
    // called on it. Detached items depend only on their own flag.
    if (seq != null)
      return (closed || seq.isClosed());
    else
      return closed;
  }

  /**
    * Returns the value of this <code>XQItem</code> as a boolean.
    *
    * @return <code>true</code> or <code>false</code> depending on the
    * value.
    * @throws javax.xml.xquery.XQException
  */
  @Override
  public boolean getBoolean() throws XQException {
    semanticChecks(OXMLSequenceType.TBOOLEAN);
    return xmlItem.getBoolean();
  }

  /**
    * Returns the value of this <code>XQItem</code> as a byte.
    *
    * @return a byte and an error if it cannot be cast to a byte.
   * @throws javax.xml.xquery.XQException
  */
  @Override
  public byte getByte() throws XQException {
    int i;

    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.TDECIMAL);

    // Numbers that fit the native int representation are narrowed from the int. Larger values go
    // through BigDecimal, where byteValueExact throws on overflow or on a non-zero fraction, and
    // that is turned into the same XQJ-0635 message.
    if (xmlItem.withinRange()) {
      i = xmlItem.getInt();
      if (i > Byte.MAX_VALUE ||
          i < Byte.MIN_VALUE )
        throw
          new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0635"));
      else
        return (byte) i;
    } else {
      BigDecimal decimal = xmlItem.getDecimal();
      try {
        byte b = decimal.byteValueExact();
        if (b > Byte.MAX_VALUE ||
            b < Byte.MIN_VALUE )
          throw
            new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0635"));
        return b;
      }
      catch (Exception ex) {
        throw
          new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0635"));
      }
    }
  }

  /**
    * Returns the value of this <code>XQItem</code> as a float. A call to
    * this method, provided <code>isClosed</code> returns false and the type
    * of the value of the <code>XQItem</code> is xs:float,
    * returns the <code>String</code> value of the <code>XQItem</code>
    * cast to the Java <code>float</code> type. If a <code>float</code>
    * value is not appropriate for the given type of the <code>XQItem</code>,
    * an <code>XQException</code> is thrown.
    *
    * @return a Java <code>float</code> value from the <code>XQItem</code>.
    * @throws javax.xml.xquery.XQException if the conversion cannot be made or if this
    * <code>XQItem</code> is closed.
  */
  @Override
  public float getFloat() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.TFLOAT);
    // The value is read as a double and narrowed, so a double beyond float range becomes infinity
    // and extra precision is rounded away.
    return (float) xmlItem.getDouble();
  }

  /**
    * Returns the value of this <code>XQItem</code> as a short.
    *
    * @return a short and an error if it cannot be cast to a short.
    * @throws javax.xml.xquery.XQException
  */
  @Override
  public short getShort() throws XQException {
    int i;
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.TDECIMAL);

    // The same two paths are used as for getByte: range-check the int, or ask BigDecimal for an
    // exact short. Both paths fail with XQJ-0636.
    if (xmlItem.withinRange()) {
      i =  xmlItem.getInt();
      if ((i > Short.MAX_VALUE) || (i < Short.MIN_VALUE) ) {
        throw
          new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0636"));
      }
      else
        return (short) i;
    } else {
      try {
        return (xmlItem.getDecimal()).shortValueExact();
      }
      catch (Exception ex) {
        throw
          new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0636"));
      }
    }
  }

  /**
    * Gets the value of the item as a double. A call to this method, provided
    * <code>isClosed</code> returns false and the type of the value of the
    * <code>XQItem</code> is xs:double, returns
    * <code>#getAtomicValue()</code> cast to the Java <code>double</code>
    * type. If a <code>double</code> value is not appropriate for the given
    * type of the <code>XQItem</code>, an <code>XQException</code> is thrown.
    *
    * @return a Java <code>double</code> value from the <code>XQItem</code>.
    * @throws javax.xml.xquery.XQException if the conversion cannot be made or if this
    * <code>XQItem</code> is closed.
  */
  @Override
  public double getDouble() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.TDOUBLE);
    return xmlItem.getDouble();
  }

  /**
    * Returns the value of this <code>XQItem</code> as an int.
    *
    * @return an int and an error if it cannot be cast to an int.
    * @throws javax.xml.xquery.XQException
  */
  @Override
  public int getInt() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.TDECIMAL);
    // withinRange() is taken to mean the value fits in an int. Otherwise intValueExact rejects
    // overflow and fractions, for example 2147483648 or 3.5.
    if (xmlItem.withinRange()) {
      return xmlItem.getInt();
    } else {
      try {
        return (xmlItem.getDecimal()).intValueExact();
      }
      catch (Exception ex) {
        // Type mismatch between internal XDK and mandated spec.
        throw
          new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0637"));
      }
    }
  }

  /**
    * Returns the type of this <code>XQItem</code>.
    *
    * @return an <code>XQItemType</code> that represents the type of
    * this <code>XQItem</code>.
    * @throws javax.xml.xquery.XQException
  */
  @Override
  public XQItemType getItemType() throws XQException {
    if (isClosed())
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0627"));
    return OXQDUtils.makeOXQItemType(xmlItem.getItemType());
  }

  /**
    * Returns the value of this <code>XQItem</code> as a long.
    *
    * @return a long and an error if it cannot be cast to a long.
    * @throws javax.xml.xquery.XQException
  */
  @Override
  public long getLong() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.TDECIMAL);

    // In the in-range case the int value is widened to long. Only values outside int range go
    // through longValueExact.
    if (xmlItem.withinRange()) {
      return xmlItem.getInt();
    } else {
      try {
        return (xmlItem.getDecimal()).longValueExact();
      }
      catch (Exception ex) {
        // Type mismatch between internal XDK and mandated spec.
        throw
          new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0638"));
      }
    }
  }

  /**
    * Returns the lexical value of this <code>XQItem</code>.
    * If this <code>XQItem</code> is of type
    * <code>XMLConstants.XS_QNAME</code>,
    * then the return value is the lexical representation of that QName,
    * without prefix resolution.
    *
    * @return
    * @throws javax.xml.xquery.XQException Throws an exception if this
    * <code>XQItem</code> contains a node or the <code>XQItem</code> is
    * closed.
   */
  @Override
  public String getAtomicValue() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(null);
    // Node items are rejected here because the check in semanticChecks(null) covers only closure.
    // Atomic values are the only ones with a lexical form to return.
    if (xmlItem.getItemType().isOfType(OXMLSequenceType.NODE_ZERO_OR_MORE))
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0615"));
    return xmlItem.getLexicalValue();
  }

  /**
    * Returns the value of this <code>XQItem</code> as a
    * <code>Duration</code> object.
    *
    * @return the xs:duration value as a Duration object
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed or if the type
    * of the item isn't xs:duration or a type derived from xs:duration.
  */
  @Override
  public Duration getDurationValue() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(null);
    OXMLSequenceType otype = xmlItem.getItemType();
    // Subtypes pass through isOfType, so durations derived from these three types are accepted as
    // well.
    if (!(otype.isOfType(OXMLSequenceType.TDURATION) ||
          otype.isOfType(OXMLSequenceType.TYMDURATION) ||
          otype.isOfType(OXMLSequenceType.TDTDURATION) ))
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0612"));

    Duration dur = null;
    try {
      DatatypeFactory dtf = DatatypeFactory.newInstance();
      if (otype.isOfType(OXMLSequenceType.TYMDURATION)){
        // The year-month duration arrives as a signed count of months. The sign is split off
        // because newDurationYearMonth takes a separate sign flag and non-negative fields. For
        // example, -14 months gives signum false, 1 year and 2 months.
        int ymDuration = (int) xmlItem.getYearMonthDuration();
        Boolean signum = true;
        if (ymDuration < 0)
          signum = false;
        // Negation assumes the value is not Integer.MIN_VALUE; at that value it stays negative.
        ymDuration = (ymDuration >= 0? ymDuration : -ymDuration);

        dur = dtf.newDurationYearMonth(signum,
                                       (int) ymDuration/12,
                                       (int) ymDuration % 12);
      } else
        if (otype.isOfType(OXMLSequenceType.TDTDURATION)) {
          // Built from the lexical form: newDurationDayTime(milliseconds) would fold the days
          // into months and drop them, and round the seconds to milliseconds.
          dur = dtf.newDurationDayTime(xmlItem.getDurationLexical());
        }
        else
          dur = dtf.newDuration(xmlItem.getDurationLexical());
    } catch (Exception ex) {
      // Any factory configuration or conversion failure is reported as one XQException. The
      // original cause is not attached.
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0697"));
    }
    return dur;
  }

  /**
    * Returns the value of this <code>XQItem</code> as an
    * <code>XMLGregorianCalendar</code> object.
    *
    * @return the value as an <code>XMLGregorianCalendar</code> object
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed or if the type
    * of the item isn't one of the Date/Time types
    * (xs:date, xs:dateTime, xs:time, xs:gYearMonth,
    * xs:gMonthDay, xs:gYear, xs:gDay, xs:gMonth) or
    * a type derived from these Date/Time types
  */
  @Override
  public XMLGregorianCalendar getXMLGregorianCalendarValue()
    throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(null);
    OXMLSequenceType otype = xmlItem.getItemType();


    if (!(otype.isOfType(OXMLSequenceType.TDATETIME) ||
          otype.isOfType(OXMLSequenceType.TDATE) ||
          otype.isOfType(OXMLSequenceType.TTIME) ||
          otype.isOfType(OXMLSequenceType.TGYEARMONTH) ||
          otype.isOfType(OXMLSequenceType.TGMONTHDAY) ||
          otype.isOfType(OXMLSequenceType.TGYEAR) ||
          otype.isOfType(OXMLSequenceType.TGMONTH) ||
          otype.isOfType(OXMLSequenceType.TGDAY)))
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0615"));

    XMLGregorianCalendar xresult = null;
    try {
      DatatypeFactory dtf = DatatypeFactory.newInstance();
      // from the calendar object get date and time
      // and timezone
      // and call dtf.newXMLGregorianCalendar(*).
      GregorianCalendar cal = xmlItem.getCalendar();

      // GregorianCalendar reports years before the common era as a positive year plus ERA BC. The
      // XML calendar wants a signed year, so 1 BC becomes -1.
      int year = cal.get(GregorianCalendar.YEAR);
      if (cal.get(GregorianCalendar.ERA) == GregorianCalendar.BC)
        year = -year;

      // Calendar months run from 0 to 11 and XMLGregorianCalendar months from 1 to 12, so January
      // (0) becomes 1.
      int month = cal.get(GregorianCalendar.MONTH) + 1; // zero based
      int day = cal.get(GregorianCalendar.DAY_OF_MONTH);

      int hour = cal.get(GregorianCalendar.HOUR_OF_DAY);
      int minute = cal.get(GregorianCalendar.MINUTE);
      int second = cal.get(GregorianCalendar.SECOND);
      int bcmilli = cal.get(GregorianCalendar.MILLISECOND);

      int zone = cal.get(GregorianCalendar.ZONE_OFFSET);
      int dstoffset = cal.get(GregorianCalendar.DST_OFFSET);
      // ZONE_OFFSET and DST_OFFSET are in milliseconds and the factory expects minutes. For
      // example, 3600000 + 3600000 ms gives an offset of 120 minutes. Including DST keeps the
      // offset equal to the one actually in force for this instant. A value without a time zone
      // has the offset FIELD_UNDEFINED.
      int offset = OXQDUtils.hasTimezone(xmlItem) ? (zone + dstoffset) / (1000 * 60)
                                                  : DatatypeConstants.FIELD_UNDEFINED;

      // The branches are tested from the widest type to the narrowest. Each one passes
      // FIELD_UNDEFINED for the fields its XML type does not carry, so the result serialises in
      // that type's lexical form. For example, an xs:gMonth keeps only the month and the offset.
      if (otype.isOfType(OXMLSequenceType.TDATETIME))
        xresult =  dtf.newXMLGregorianCalendar(year, month, day,
                                               hour, minute, second,
                                               bcmilli, offset);
      else
        if (otype.isOfType(OXMLSequenceType.TDATE)) {
          xresult = dtf.newXMLGregorianCalendar(year, month, day,
                                               DatatypeConstants.FIELD_UNDEFINED,
                                               DatatypeConstants.FIELD_UNDEFINED,
                                               DatatypeConstants.FIELD_UNDEFINED,
                                               DatatypeConstants.FIELD_UNDEFINED,
                                               offset);
        } else
          if (otype.isOfType(OXMLSequenceType.TTIME)) {
          xresult = dtf.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED,
                                                DatatypeConstants.FIELD_UNDEFINED,
                                                DatatypeConstants.FIELD_UNDEFINED,
                                                hour, minute, second, bcmilli, offset);
         } else
             if (otype.isOfType(OXMLSequenceType.TGYEARMONTH)) {
               xresult = dtf.newXMLGregorianCalendar(year, month,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     offset);
             } else
               if (otype.isOfType(OXMLSequenceType.TGMONTHDAY)) {
               xresult = dtf.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED,
                                                     month, day,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     DatatypeConstants.FIELD_UNDEFINED,
                                                     offset);
               } else
                 if (otype.isOfType(OXMLSequenceType.TGYEAR)) {
                   xresult = dtf.newXMLGregorianCalendar(year,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         offset);
                 } else
                   if (otype.isOfType(OXMLSequenceType.TGMONTH)) {
                   xresult = dtf.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED,
                                                         month,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         DatatypeConstants.FIELD_UNDEFINED,
                                                         offset);

                   } else
                     if (otype.isOfType(OXMLSequenceType.TGDAY)) {
                     xresult = dtf.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED,
                                                           DatatypeConstants.FIELD_UNDEFINED,
                                                           day,
                                                           DatatypeConstants.FIELD_UNDEFINED,
                                                           DatatypeConstants.FIELD_UNDEFINED,
                                                           DatatypeConstants.FIELD_UNDEFINED,
                                                           DatatypeConstants.FIELD_UNDEFINED,
                                                           offset);
                     }
    } catch (Exception ex) {
      // Failures in the factory or in the field values, such as an out-of-range field, all come
      // out as this one XQException.
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0698"));
    }
    return xresult;
  }

  /**
    * Returns the node value of this <code>XQItem</code>. A call to this
    * method, provided <code>#isClosed</code> returns false and the type of
    * the <code>XQItem</code> is a kind of node
    * (<code>#getItemType.getItemKind()</code> returns
    * <code>XQITEMKIND_DOCUMENT</code>,
    * <code>XQITEMKIND_DOCUMENT_ELEMENT</code>,
    * <code>XQITEMKIND_ELEMENT</code>,..,
    * <code>XQITEMKIND_TEXT</code>), returns the value of this
    * <code>XQItem</code> as a <code>org.w3c.dom.Node</code> object. If this
    * <code>XQItem</code> is not a node, an <code>XQException</code> is
    * thrown.
    *
    * @return
    * @throws javax.xml.xquery.XQException if the type of this <code>XQItem</code>
    * isn't a kind of node or if this <code>XQItem</code> is closed.
  */
  @Override
  public Node getNode() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.NODE_ONE);
    // only items of primitive type 90 can be returned as a DOM node
    if (xmlItem.getPrimitiveType() != 90) {
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0616"));
    } else {
      return xmlItem.getNode();
    }
  }

  /**
    * Returns the document URI of this <code>XQItem</code> node which
    * originates from an XML Resource. A call to this method, provided
    * <code>#isClosed</code> returns false, the type of the <code>XQItem</code>
    * is a document node (<code>#getItemType.getItemKind()</code> returns
    * <code>XQITEMKIND_DOCUMENT</code>) and it originates from an XML
    * Resource, returns the URI for the node document as provided by
    * <code>java.net.URI#URI(String uri)</code>. 
    * An empty URI is returned, if this <code>XQItem</code>
    * is not a document node, or is a document node that does not belong to
    * or originate from an XML Resource.
    * If this <code>XQItem</code> is not a node,
    * an <code>XQException</code> is thrown.
    *
    * @return the URI of this <code>XQItem</code> node which originates
    * from an XML Resource.
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> isn't a
    * node or if this <code>XQItem</code> is closed.
   */
  @Override
  public URI getNodeUri() throws XQException {
    /* throw exception if xmlItem not of correct types */
    semanticChecks(OXMLSequenceType.NODE_ONE);
    // The cast assumes every node item is backed by an XMLNode. Only document nodes can carry a
    // document URI.
    XMLNode xNode = (XMLNode) xmlItem.getNode();
    if(xNode.getNodeType() == XMLNode.DOCUMENT_NODE) {
      String did = ((XMLDocument)xNode).getDocumentURI();
      try{
        // Only absolute URIs are returned. A relative or unparsable document URI falls through to
        // the empty URI, as does any non-document node.
        if(did != null && (new OraURI(did)).isAbsolute())
          return new URI(did);
      } catch(OraURIException urie) {
        return OXQDUtils.getEmptyURI();
      } catch (URISyntaxException ue) {
        return OXQDUtils.getEmptyURI();
      }
    }
    return OXQDUtils.getEmptyURI();
  }

  /**
    * Returns the value of this <code>XQItem</code> as an instance of one of
    * the <code>java.lang</code> wrapper types (<code>Integer</code>,
    * <code>Byte</code>, <code>String</code>, <code>Double</code>, etc.);
    * or of one of the Java datatypes, as defined in the: 
    * <ul>
    * <li>The <code>java.math</code> package
    * <li>The <code>java.util</code> package</li>
    * </ul>
    * <p>or as an instance of one of the XML Datatype Interfaces, as defined
    * in the:</p>
    * <ul>
    * <li>The <code>org.w3c.dom</code> package</li></ul>
    * <p>If the XML Schema type for the value is not supported by the above
    * mentioned Java datatypes, the <code>getAtomicValue()</code> method
    * should be called instead to return the lexical value.</p>
    *
    * <p>The following table lists the returned Java type from this method
    * for the given value of the <code>XQItem</code> when this method is
    * called, provided <code>#isClosed</code> returns false:</p>
    *
    * <table cellpadding="3" cellspacing="0" border="1"
    *  summary="mappings between Java value and XQItem">
    * <thead>
    * <tr>
    * <th scope="col" align="left">XQItem value</th>
    * <th scope="col" align="left">Java return type</th>
    * <th scope="col" align="left">Exception</th>
    * </tr>
    * </thead>
    * <tbody>
    * <tr valign="top"><td colspan=2><sup>*</sup>Atomic values and their subtypes 
    * shown in Table 1 of <a href="http://www.w3.org/TR/xqj/"> 
    * <cite>XQuery API for Java(TM) (XQJ) 1.0 Specification </cite></a>.</td></tr>
    * <tr valign="top">
    * <td><sup>*</sup>xdt:anyAtomicType</td>
    * <td><code>java.lang.String</code> instance</td>
    * <td></td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:base64Binary or types derived from xs:base64Binary</td>
    * <td><code>byte[]</code> instance containing the decoded value</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:hexBinary or types derived from xs:hexBinary</td>
    * <td><code>byte[]</code> instance containing the decoded value</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:yearMonthDuration or types derived from xs:yearMonthDuration</td>
    * <td><code>Duration</code> instance</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:dayTimeDuration or types derived from xs:dayTimeDuration</td>
    * <td><code>Duration</code> instance</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:duration or types derived from xs:duration</td>
    * <td><code>Duration</code> instance</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:QName or types derived from xs:QName</td>
    * <td><code>javax.xml.namespace.QName</code> object instance</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>xs:NOTATION or types derived from xs:NOTATION</td>
    * <td><code>java.lang.String</code> instance</td>
    * <td></td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>Date/Time types: xs:date, xs:dateTime, xs:time,
    * xs:gYearMonth,
    * xs:gMonthDay, xs:gYear, xs:gDay, xs:gMonth
    * or types derived from these Date/Time types.</td>
    * <td><code>javax.xml.datatype.XMLGregorianCalendar</code>
    * object instance</td>
    * <td><code>XQException</code> if the lexical value is invalid</td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>all of the atomic XQuery 1.0 or XML Schema 1.0 types other than those listed above,
    * and their derived types</td>
    * <td>instances of the closest Java wrapper types. <sup>`</sup></td>
    * <td></td>
    * </tr>
    * <tr valign="top">
    * <td><sup>*</sup>Node item</td>
    * <td><code>org.w3c.dom.Node</code> instance</td>
    * <td></td>
    * </tr>
    * <tr><td colspan=2><sup>`</sup>Detailed mapping is provided on the 
    * <a href="package-summary.html"> OXQDItem </a>.</td>
    * </tr>
    * </tbody>
    * </table>
    * @return the value of this <code>XQItem</code> as an appropriate Java object instance.
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed or if its
    * base type is not supported.
    */
  @Override
  public Object getObject() throws XQException {
    if (isClosed())
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0627"));

    XQItemType itemtype = getItemType();

    // Node kinds are tested before base types. Every node kind returns from this switch, so the
    // base-type switch below only ever sees atomic items.
    switch (itemtype.getItemKind()) {
    case XQItemType.XQITEMKIND_ELEMENT:
    case XQItemType.XQITEMKIND_DOCUMENT_ELEMENT:
    case XQItemType.XQITEMKIND_ATTRIBUTE:
    case XQItemType.XQITEMKIND_PI:
    case XQItemType.XQITEMKIND_DOCUMENT:
    case XQItemType.XQITEMKIND_COMMENT:
    case XQItemType.XQITEMKIND_TEXT:
    case XQItemType.XQITEMKIND_NODE:
      return getNode();
    default:
      break;
    }

    // Each case delegates to the typed getter. That getter repeats the closed and type checks, so
    // a mismatch between the reported base type and the stored value still ends in an XQException.
    switch (itemtype.getBaseType()) {
    case XQItemType.XQBASETYPE_ANYATOMICTYPE:
    case XQItemType.XQBASETYPE_UNTYPEDATOMIC:
    case XQItemType.XQBASETYPE_ANYURI:
    case XQItemType.XQBASETYPE_NOTATION:
      return getAtomicValue();

    case XQItemType.XQBASETYPE_DURATION:
    case XQItemType.XQBASETYPE_YEARMONTHDURATION:
    case XQItemType.XQBASETYPE_DAYTIMEDURATION:
      return getDurationValue();

    case XQItemType.XQBASETYPE_DATETIME:
    case XQItemType.XQBASETYPE_DATE:
    case XQItemType.XQBASETYPE_TIME:
    case XQItemType.XQBASETYPE_GYEARMONTH:
    case XQItemType.XQBASETYPE_GMONTHDAY:
    case XQItemType.XQBASETYPE_GYEAR:
    case XQItemType.XQBASETYPE_GMONTH:
    case XQItemType.XQBASETYPE_GDAY:
      return getXMLGregorianCalendarValue();

    case XQItemType.XQBASETYPE_DOUBLE:
      return new Double(getDouble());

    case XQItemType.XQBASETYPE_DECIMAL:
      return getDecimal();

    case XQItemType.XQBASETYPE_LONG:
      return new Long(getLong());

    case XQItemType.XQBASETYPE_INT:
      return new Integer(getInt());

    case XQItemType.XQBASETYPE_INTEGER:
    case XQItemType.XQBASETYPE_POSITIVE_INTEGER:
    case XQItemType.XQBASETYPE_NEGATIVE_INTEGER:
    case XQItemType.XQBASETYPE_NONPOSITIVE_INTEGER:
    case XQItemType.XQBASETYPE_NONNEGATIVE_INTEGER:
    case XQItemType.XQBASETYPE_UNSIGNED_LONG:
      return getBigInteger();

    case XQItemType.XQBASETYPE_FLOAT:
      return new Float(getFloat());

    case XQItemType.XQBASETYPE_SHORT:
      return new Short(getShort());

    case XQItemType.XQBASETYPE_BOOLEAN:
      return new Boolean(getBoolean());

    case XQItemType.XQBASETYPE_BYTE:
      return new Byte(getByte());

    case XQItemType.XQBASETYPE_HEXBINARY:
      return DatatypeConverter.parseHexBinary(getAtomicValue());

    case XQItemType.XQBASETYPE_BASE64BINARY:
      return DatatypeConverter.parseBase64Binary(getAtomicValue());

    case XQItemType.XQBASETYPE_QNAME:
      return getQName();

    case XQItemType.XQBASETYPE_STRING:
    case XQItemType.XQBASETYPE_NORMALIZED_STRING:
      return getAtomicValue();

    case XQItemType.XQBASETYPE_TOKEN:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_LANGUAGE:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_NMTOKEN:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_NAME:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_NCNAME:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_ID:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_IDREF:
      return getAtomicValue();
    case XQItemType.XQBASETYPE_ENTITY:
      return getAtomicValue();
    // Unsigned types are widened one size: unsignedInt goes to Long, unsignedShort to Integer and
    // unsignedByte to Short. This way the full unsigned range fits in a signed Java type, for
    // example 65535 as an Integer.
    case XQItemType.XQBASETYPE_UNSIGNED_INT:
      return new Long(getLong());
    case XQItemType.XQBASETYPE_UNSIGNED_SHORT:
      return new Integer(getInt());
    case XQItemType.XQBASETYPE_UNSIGNED_BYTE:
      return new Short(getShort());
    default:
      break;
    }

    // unsupported base type
    throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0700"));
  }

  /**
    * Reads the value of this <code>XQItem</code> as a sequence of octets.
    * A call to this method, provided <code>#isClosed</code> returns false,
    * returns the a string of XML document,
    * based on the <code>Properties</code> specified for the underlying
    * <code>XQDataSource</code> or <code>XQConnection</code>.
    * If this <code>XQItem</code> is not an XML source or an atomic value,
    * an <code>XQException</code> is thrown.
    *
    *
    * @param props Optional serialization properties; may be
    * <code>null</code>
    * @return
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed.
  */
  @Override
  public String getItemAsString(Properties props) throws XQException {
    semanticChecks(null);
    // The serializer writes into a buffer, and the whole item is held in memory as one string.
    StringWriter sw = new StringWriter();
    OXQDUtils.serializationHelper(null, sw, props, null, xmlItem);
    return sw.toString();
  }

  /**
    * Reads the value of this <code>XQItem</code> as an
    * <code>XMLStreamReader</code>.
    *
    * @return
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed.
  */
  @Override
  public XMLStreamReader getItemAsStream() throws XQException {
    semanticChecks(null);

    // Get Node in DOM, then convert
    return OXQDUtils.makeXMLStreamReader((XMLNode)
                                         OXQDUtils.normalizeItem(xmlItem, false));
  }

  /**
    * Tests whether this <code>XQItem</code> is an instance of a given 
    * <code>XQItemType</code>. A call to this method, provided
    * <code>#isClosed</code> returns false, return true if the value of this
    * <code>XQItem</code> is an instance of the specified
    * <code>XQItemType</code>; return false otherwise. 
    *
    * @param type the item type to test against.
    * @return true if the value of an item is an instance of the specified type,
    * false otherwise.
    * @throws javax.xml.xquery.XQException if the specified type is null or this <code>XQItem</code>
    * is closed, or if the specified type contains a user-defined type.
   */
  @Override
  public boolean instanceOf(XQItemType type) throws XQException {
    semanticChecks(null);
    // The item's own type is fetched before the argument is validated, so a closed item reports
    // closure ahead of a null argument.
    XQItemType t1 = getItemType();
    if (type == null)
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654")); /* bad arg */
    int k1 = t1.getItemKind();
    int k2 = type.getItemKind();
    if (OXQDUtils.userDefinedType(t1)) { /* user defined type not supported */
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0701"));
    }
    if (OXQDUtils.userDefinedType(type)) {/* user defined type not supported */
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0702"));
    }

    // Matching is done on the internal sequence type, so foreign XQItemType implementations are
    // converted first. The user-defined check above must run before this conversion.
    if (!(type instanceof OXQDItemType)) {// we need an OXQDItemType
      type = (XQItemType) OXQDUtils.makeOXQItemType(type); 
    }
    if (xmlItem.getItemType().isOfType(((OXQDItemType)type)
                                       .getOXMLSequenceType()))
      return true;
    else
      return false;
  }

  

  /**
    * Writes this <code>XQItem</code> as a sequence of octets. A call to
    * this method, provided <code>#isClosed</code> returns false, writes the
    * contents of <code>XQItem</code> based on the
    * <code>XQDataSource</code> or <code>XQConnection</code> 
    * <code>Properties</code> and the parameter <code>props</code> 
    * <code>Properties</code>.
    * The parameter <code>props</code> takes precedence over the 
    * <code>XQDataSource</code> or <code>XQConnection</code> 
    * properties. If this <code>XQItem</code> is not an XML source or 
    * an atomic value, an <code>XQException</code> is thrown.
    *
    * @param os the <code>OutputStream</code> to write the octets to
    * @param props Optional serialization properties; may be
    * <code>null</code>
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is not an XML source or
    * is closed.
  */
  @Override
  public void writeItem(OutputStream os, Properties props)
    throws XQException {
    semanticChecks(null);
    if (os == null)
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0655"));
    OXQDUtils.serializationHelper(os, null, props, null, xmlItem);
  }

  /**
    * Writes this <code>XQItem</code> based on the <code>XQDataSource</code>
    * or <code>XQConnection</code> <code>Properties</code> and the parameter
    * <code>props</code> <code>Properties</code> to the specified
    * <code>java.io.Writer</code>.
    * The parameter <code>props</code> takes precedence over the
    * <code>XQDataSource</code> or <code>XQConnection</code> properties.
    * If this <code>XQItem</code> is not an XML source or an atomic value,
    * an <code>XQException</code> is thrown.
    *
    * @param os the <code>Writer</code> to write the contents to
    * @param props Optional serialization properties; may be
    * <code>null</code>
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is not an XML source or
    * is closed.
    */
  @Override
  public void writeItem(Writer os, Properties props) throws XQException {
    semanticChecks(null);
    if (os == null)
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0656"));
    OXQDUtils.serializationHelper(null, os, props, null, xmlItem);
  }

  /**
    *
    * Writes this <code>XQItem</code> to the specified
    * <code>javax.xml.transform.Result</code>.
    *
    * @param result the <code>Result</code> to write this
    * <code>XQItem</code> to.
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed.
   */
  @Override
  public void writeItemToResult(Result result) throws XQException {
    semanticChecks(null);
    if (result == null)
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654")); /* bad arg */
    // A StreamResult may carry a Writer or an OutputStream; the Writer is preferred when both are
    // set. Empty properties are passed, so only the connection-level serialization settings apply.
    if (result instanceof StreamResult) {
      StreamResult sr = (StreamResult) result;
      Writer wr = sr.getWriter();
      Properties props = new Properties();
      if (wr == null)
        writeItem(sr.getOutputStream(), props);
      else
        writeItem(wr, props);
    }
    else if (result instanceof SAXResult) {
      writeItemToSAX(((SAXResult)result).getHandler());
    }
    else if (result instanceof DOMResult) { // Append node in DOMResult
      DOMResult dres = (DOMResult) result;
      Node parent = dres.getNode();
      Node nsib = dres.getNextSibling();
      if (parent != null) {
        // The item is normalized into the parent's owner document so that its children can be
        // moved into the parent without an import.
        Document doc = parent.getOwnerDocument();
        Node rnode = OXQDUtils.normalizeItem(doc, xmlItem, true);
        rnode = rnode.getFirstChild();
        // Children are moved, not copied, and each one is inserted before nsib when a next sibling
        // was given. This keeps their original order at that position.
        while (rnode != null) {
          // take the next sibling before the node is moved to the result
          Node next = rnode.getNextSibling();
          if (nsib != null)
            parent.insertBefore(rnode, nsib);
          else
            parent.appendChild(rnode);
          rnode = next;
        }
      } else {
        ((DOMResult)result).setNode(OXQDUtils.normalizeItem(xmlItem));
      }
    }
  }
    
  /**
    * Writes this <code>XQItem</code> as a sequence of SAX2 events to the
    * specified <code>org.xml.sax.ContentHandler</code>.
    * If this <code>XQItem</code> is not an XML source
    * an <code>XQException</code> is thrown.
    *
    * @param handler the ContentHandler to write the SAX2 events to
    * @throws javax.xml.xquery.XQException if this <code>XQItem</code> is closed or not an XML Source.
  */
  @Override
  public void writeItemToSAX (ContentHandler handler) throws XQException {
    semanticChecks(null);
    if (handler == null)
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654")); /* bad arg */

    // The item is normalized to a DOM node first so that even atomic values can be reported as SAX
    // events.
    XMLNode xnode = (XMLNode) OXQDUtils.normalizeItem(xmlItem, false);

    // Invoke report event.
    OWContentHandler owch = new OWContentHandler(handler);
    try {
      xnode.reportSAXEvents(owch);

    } catch (SAXException ex) {
      XQException xq = 
        new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0703")); // sax error
      xq.initCause(ex);
      throw xq;
    } catch (Exception e) {
      XQException xq = new XQException(e.getMessage());
      xq.initCause(e);
      throw xq;
    }
  }

  // methods called by others outside of xqjimpl
  /**
    * Return the OXMLItem backing up this XQItem.
    *
    * @throws javax.xml.xquery.XQException
    */

  public OXMLItem getOXMLItem() throws XQException {
    semanticChecks(null);
    return xmlItem;
  }

  // Helpers and accessors
  private void semanticChecks(OXMLSequenceType reqType) throws XQException {
    // Every public accessor goes through here. Closure is always checked before type, so a closed
    // item never reports a type mismatch. A null reqType means only closure is checked.
    if (isClosed())
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0627"));
    if (reqType != null) {
      if (!xmlItem.getItemType().isOfType(reqType))
        throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0615"));
    }
  }

  /**
   * Only integer-valued decimals are accepted. A positive scale such as 12.50 (scale 2) is
   * rejected even when the fraction is zero. A zero or negative scale converts exactly, for
   * example 1.2E+3 becomes 1200.
   */
  private BigInteger getBigInteger() throws XQException {
    BigDecimal decimal = xmlItem.getDecimal();
    if (decimal.scale() > 0)
      throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0639"));
    return decimal.toBigInteger();
  }

  private BigDecimal getDecimal() throws XQException {
    // getObject reaches this only for decimal base types, but the type check is repeated so that a
    // direct call also rejects non-decimal items.
    semanticChecks(OXMLSequenceType.TDECIMAL);
    return xmlItem.getDecimal();
  }

  private QName getQName() throws XQException {
    semanticChecks(OXMLSequenceType.TQNAME);
    return xmlItem.getQName();
  }

}
