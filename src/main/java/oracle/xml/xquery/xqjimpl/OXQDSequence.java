package oracle.xml.xquery.xqjimpl;

import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQQueryException;
import javax.xml.xquery.XQSequence;
import javax.xml.xquery.XQStaticContext;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.util.OraURI;
import oracle.xml.util.OraURIException;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OWContentHandler;
import oracle.xml.xquery.xqjimpl.xqjdbinfrastructure.OXQDUtils;
import oracle.xml.xqxp.datamodel.OXMLItem;
import oracle.xml.xqxp.datamodel.OXMLSequence;
import oracle.xml.xqxp.datamodel.OXMLSequenceType;

import org.w3c.dom.Node;

/**
 * Cursor over a query result. Scrollable sequences cache every item fetched so far in itemList, so
 * index i holds item i+1 and currPosn is the 1-based position. Forward-only sequences keep no
 * cache and allow only one read per item.
 */
public class OXQDSequence implements XQSequence {

    /**
     * Cursor state: currPosn is 0 before the first item, n while on item n, and count()+1 after
     * the last item. currItem is null whenever the cursor is not on an item.
     */
    boolean                   closed = false;
    private boolean           scrollable;
    /**
     * Forward-only sequences only: set once the current item has been read through getHelper, and
     * cleared again by next(). A second read of the same item is rejected.
     */
    private boolean           itemFetched = false;
    /**
     * Null for forward-only sequences. Every method that indexes it runs doScrollableChecks first,
     * or checks it for null.
     */
    List<OXMLItem>            itemList;
    /**
     * Set once xmlSeq reports no more items. next() then returns false without touching xmlSeq
     * again, and previous() clears it.
     */
    private boolean           afterLast = false;
    OXMLItem                  currItem = null;
    private int               currPosn = 0;

    private OXMLSequence xmlSeq;

    /**
     * Creates an OXQDSequence object with an OXMLSequence that is the
     * result of some query.
     *
     * @param xmlSeq The OXMLSequence
     * @param context The static context that decides scrollability
     */
    OXQDSequence(OXMLSequence xmlSeq, XQStaticContext context) {
        // Resets the cursor state before any other field is set, so a new object always starts
        // before the first item.
        init();
        this.xmlSeq = xmlSeq;
        // Only a scrollable context gets the item cache. Without it, previous() and the absolute
        // moves have nothing to step back through.
        if (context.getScrollability() == XQConstants.SCROLLTYPE_SCROLLABLE) {
            scrollable = true;
            itemList = new ArrayList<OXMLItem>();
        } else {
            scrollable = false;
            itemList = null;
        }
    }

    /**
     * Always scrollable, whatever context the caller has.
     */
    OXQDSequence(OXMLSequence xmlSeq) {
        init();
        this.xmlSeq = xmlSeq;
        scrollable = true;
        itemList = new ArrayList<OXMLItem>();
    }

    /**
     * Puts the cursor before the first item, with nothing read and the sequence open.
     */
    void init() {
        closed = false;
        afterLast = false;
        itemFetched = false;
        currItem = null;
        currPosn = 0;
    }

    /**
     * Moves the cursor to the given item number in the sequence of items
     * contained by the XQSequence object, counted forward from the beginning
     * of the sequence, where the first item is 1, second is 2, etc.
     * @param adjustedItemPos The index to move the cursor to
     * @return true if the cursor is on a item in this XQSequence object,
     * otherwise false
     */
    public boolean absolute(int adjustedItemPos) throws XQException {

        doScrollableChecks();

        if (adjustedItemPos > 0) {
            // Reaches the target by stepping from the current position. For example, absolute(5)
            // at position 2 means relative(3). When fewer items exist, it stops after the last
            // one.
            return relative(adjustedItemPos - currPosn);
        } else if (adjustedItemPos < 0) {
            // First make a list of all the items in the sequence
            while (next());
            // Once the cursor is past the end, currPosn is count()+1. So absolute(-1) steps back
            // one place and lands on the last item. A value beyond the start stops before the
            // first item.
            return relative(adjustedItemPos);
        } else {
            // Position 0 means before the first item, so there is no item to return.
            afterLast = false;
            currPosn = 0;
            currItem = null;
            return false;
        }
    }

    /**
     * Moves the cursor to the end of the XQSequence object, just after the
     * last item.
     */
    public void afterLast() throws XQException {

        doScrollableChecks();
        while (next());
    }

    /**
     * Moves the cursor to the front of the XQSequence object, just before
     * the first item.
     */
    public void beforeFirst() throws XQException {

        doScrollableChecks();
        while (previous());
    }

    /**
     * Closes the XQSequence object and immediately releases any database and
     * XQJ resources associated with the object. If the XQSequence object is
     * already closed, a call to this method has no effect.
     */
    public void close() throws XQException {

        if (this.isClosed()) {
            return;
        }
        // Releases the cache and the underlying sequence. Every later cursor call then fails the
        // closed check before it can dereference them.
        itemList = null;
        currItem = null;
        closed = true;
        xmlSeq = null;
    }

    /**
     * Determines if this XQSequence object is closed.
     * @return true if the XQSequence object is closed, otherwise false
     */
    public boolean isClosed() {
        return closed;
    }

    /**
     * Checks if this XQSequence object is positioned on a item.
     *
     * @return true if the cursor is positioned on an item of this
     * XQSequence object, otherwise false.
     */
    public boolean isOnItem() throws XQException {
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        return currItem != null;
    }

    /**
     * Determines if this XQSequence object can be scrolled.
     * @return true if this XQSequence object can be scrolled, otherwise false.
     */
    public boolean isScrollable() throws XQException {
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        return scrollable;
    }

    /**
     * Internal method that moves the cursor to the first item in the sequence;
     * does not check if scrollable is true.
     * @return true if the cursor is on a item in this XQSequence object,
     * otherwise false
     */
    boolean firstRegardlessScrollable() throws XQException {
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        // From position 0 this fetches the first item. From any other position it only reports
        // whether the cursor is already on item 1, and never moves backward.
        if (currPosn == 0)
            return next();
        else
            return (currPosn == 1 && currItem != null) ? true : false;
    }

    /**
     * Moves the cursor to the first item in this sequence.
     * @return true if the cursor is on a item in this XQSequence object,
     * otherwise false
     * @throws XQException
     */
    public boolean first() throws XQException {

        /* If current posn is 0, this method is the same as next(). */

        doScrollableChecks();
        if (this.currPosn == 0)
            return next();
        else {
            // On an item or after the last item (at count()+1), stepping back currPosn-1 places
            // lands on the first item.
            return relative(1 - currPosn);
        }
    }

    /**
     * Returns an XQJItem that represents the the item at the current
     * position in this XQSequence
     * @return An XQItem that represents the current item in this
     * XQSequence object.
     * @throws XQException
     */
    public XQItem getItem() throws XQException {

        // Counts as the one allowed read of the current item on a forward-only sequence.
        getHelper(null);
        return new OXQDItem(currItem, this);
    }

    /**
     * Creates an XMLStreamReader positioned before the item at the current
     * cursor position in this XQSequence.
     * @return An XMLStreamReader positioned before the sequence at the
     * current cursor position in this XQSequence object
     * @exception XQException If the XQSequence object is closed or the
     * current item position is after the last item in this XQSequence
     * object, or the current item of a forward-only sequence was already read
     * @throws XQException As described in JavaDoc API
     */
    public javax.xml.stream.XMLStreamReader getSequenceAsStream()
                                                          throws XQException {

        if (closed)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        if (afterLast)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0746"));
        // On a forward-only sequence, the current item can be consumed only once.
        if (!scrollable && itemFetched)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0613"));
        // At position 0, this moves onto the first item before the sequence is normalized.
        if (currPosn == 0)
            firstRegardlessScrollable();
        // After the call above, this moves forward only if the cursor is still not on an item.
        if (!this.isOnItem())
            this.next();
        // Builds a node from the sequence starting at the current item, and streams that node.
        return OXQDUtils.makeXMLStreamReader(((XMLNode)(OXQDUtils.normalizeSequence(this, false))));
    }


    /**
     *  Creates a String from the sequence of items in this XQSequence.
     *  @param props Serialisation parameters to be used for serliasing
     *  the instance. This parameter can be null
     *  @return  The result of serialising this sequence
     *  as a string. The serialisation will start with the instance at the
     *  current position of this XQSequence
     *  @throws XQException As described in JavaDoc API
     */
    public String getSequenceAsString(java.util.Properties props)
                                                        throws XQException {
        StringWriter strWriter = new StringWriter();
        // The sequence argument is passed, so serialization covers the items from the current
        // position onward. There are no closed or position checks here beyond what the helper
        // does.
        OXQDUtils.serializationHelper(null, strWriter, props, this, null);
        return strWriter.toString();
    }


    /**
     * Checks whether the cursor is beyond the last item in this
     * XQSequence object.
     * @return true if the cursor is on the (closed) end of
     * this XQSequence object, otherwise false
     * @throws XQException As described in JavaDoc API
     */
    public boolean isAfterLast() throws XQException {

        doScrollableChecks();
        return afterLast;
    }

    /**
     * Checks whether the cursor is at the front (open end) of
     * this XQSequence object, that is, just before the first row.
     * @return true if the cursor is on the beginning
     * of this XQSequence object, otherwise false
     * @throws XQException As described in JavaDoc API
     */
    public boolean isBeforeFirst() throws XQException {

        doScrollableChecks();
        // Being before the first item requires at least one item to exist. This probes with next()
        // and steps back, so on a cold cursor it fetches the first item into the cache. An empty
        // sequence returns false even at position 0.
        if (currPosn == 0 && next()) {
            previous();
            return true;
        } else
            return false;
    }

    /**
     * Checks whether the cursor is on the first item
     * @return true if the cursor is on the first item,
     * otherwise false
     * @throws XQException As described in JavaDoc API
     */
    public boolean isFirst() throws XQException {

        doScrollableChecks();
        if (currPosn == 1 && currItem != null)
            return true;
        return false;
    }

    /**
     * Checks whether the cursor is on the last item
     * @return true if the cursor is on the last item,
     * otherwise false
     * @throws XQException As described in JavaDoc API
     */
    public boolean isLast() throws XQException {

        doScrollableChecks();
        if (currItem == null)
            return false;
        else {
            // Looks ahead one item and undoes the move. If the current item is the last, next()
            // moves past the end and previous() clears afterLast again.
            boolean last = next() ? false : true;
            previous();
            return last;
        }
    }

    /**
     * Moves the cursor to the last item
     * @return true if the cursor is on the last item,
     * otherwise false
     * @throws XQException As described in JavaDoc API
     */
    public boolean last() throws XQException {

        doScrollableChecks();
        // Skips forward to the end, then steps back once onto the last item. An empty sequence
        // ends at position 0 and returns false.
        if (!afterLast)
            while (next());
        previous();
        return (currItem != null) ? true : false;
    }

    /**
     * Moves this sequence cursor to point to the next item.
     * @return if the cursor is on a item in this XQItemAccessor object,
    * otherwise false
     * @throws XQException
     */
    public boolean next() throws XQException {

        // The only cursor move that works on forward-only sequences, so it does not call
        // doScrollableChecks.
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        if (afterLast)
            return false;
        // Replays cached items after a backward move before fetching new ones. The cache index
        // equals the old position because item n sits at index n-1.
        if (itemList != null && currPosn < itemList.size()) {
            currItem = itemList.get(currPosn);
            currPosn++;
            return true;
        }
        try {
            // A new item is available only from xmlSeq, and this call may raise driver errors.
            if (xmlSeq.next()) {
                currItem = xmlSeq.getItem();
                currPosn++;
                if (scrollable) {
                    itemList.add(currItem);
                    return true;
                 } else {
                     // A newly reached item has not been read yet, so one read is allowed again.
                     itemFetched = false;
                     return true;
                 }
            } else {
                // A scrollable sequence with no items has no position after last; the cursor stays
                // put.
                if (scrollable && currPosn == 0)
                    return false;
                // Moving past the end still advances the position, so the after-last position is
                // count()+1.
                currPosn++;
                currItem = null;
                afterLast = true;
                return false;
            }
        } catch (Exception ex) {
            // A database error that maps to a known query error code is reported as
            // XQQueryException with that code. Anything else becomes a plain XQException that
            // keeps the original cause.
            Throwable cause = ex.getCause();
            if (cause instanceof java.sql.SQLException) {
                QName code =
                    OXQDUtils.extractErrorCode(((java.sql.SQLException)cause).getErrorCode());
                if (code != null) {
                    XQQueryException xqEx = new XQQueryException(cause.getMessage(), code);
                    xqEx.initCause(cause);
                    throw xqEx;
                }
            }
            XQException xqEx = new XQException(ex.getMessage());
            xqEx.initCause(ex);
            throw xqEx;
        }
    }

    /**
     * Moves this sequence cursor backward one to point to the previous item.
     * @return if the cursor is on a item in this XQItemAccessor object,
     * otherwise false
     * @throws XQException
     */
   public boolean previous() throws XQException {

        doScrollableChecks();
        // Stays put at position 0. The cursor never goes below before-first.
        if (currPosn == 0)
            return false;
        currPosn--;
        if (currPosn > 0) {
            // Moving back from the after-last position lands on the last cached item and leaves
            // the past-the-end state.
            currItem = itemList.get(currPosn - 1);
            if (afterLast)
                afterLast = false;
            return true;
        }
        // Reached position 0, before the first item.
        currItem = null;
        return false;
    }

    /**
     * Moves the cursor a relative number of items, either positive or negative.
     * Attempting to move beyond the first/last item in the ResultXQItemcursor will
     *  position the cursor before/after the first/last item.
     * @param adjustedItemPos The index to move the cursor to
     * @return true if the cursor is on a item in this XQSequence object,
     * otherwise false
     */
    public boolean relative(int adjustedItemPos) throws XQException {

        doScrollableChecks();
        // Moves one step at a time and stops early at either end. The result reflects where the
        // cursor lands, not whether the whole distance was covered.
        if (adjustedItemPos > 0)
            while (adjustedItemPos > 0 && next()) adjustedItemPos--;
        else if (adjustedItemPos < 0)
            while (adjustedItemPos < 0 && previous()) adjustedItemPos++;
        // A stop at either end returns false, even when no steps were taken.
        if (currPosn == 0 || afterLast)
            return false;
        else
            return true;
    }

    /**
     * If this XQSequence object is scrollable, returns the number of items in
     * it, otherwise throws XQException. This may involve resolving the query.
     * @return Throws XQException if this XQSequence object is not scrollable
     * @throws XQException As described in JavaDoc API
     */
    public int count() throws XQException {

        doScrollableChecks();
        try {
            while (xmlSeq.next()) itemList.add(xmlSeq.getItem());
        } catch (Exception ex) {
            throw new XQException(ex.getMessage());
        }
        return itemList.size();
    }

    /**
     * Checks what the current cursor position is
     * @return The value of the cursor position, or 0 if the cursor
     * is before the first item, or the result of count() + 1 if it's after
     * the last item
     */
    public int getPosition() throws XQException {
        doScrollableChecks();
        // After the last item this is count()+1, since next() advanced the position past the end.
        return currPosn;
    }

    /**
     * Common checks for writeSequence() methods
     * @throws XQException As described in JavaDoc API
     */
    private void seqChecks() throws XQException {
        if (closed)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        if (afterLast)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0746"));
        if (!scrollable && itemFetched)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0613"));
        // At position 0, the current item becomes the first item. This makes writes begin with
        // item 1.
        if (currPosn == 0)
            firstRegardlessScrollable();
    }

    /**
     * Writes out this sequence as an XML document
     * as sequentially as possible to an OutputStream object.
     * Multiple consecutive calls to
     * this method write a valid document for every call. This method does not
     * advance the cursor.
     * @param os The OutputStream object to which the XQSequence object is to
     * be written
     * @param props the serialization properties that must be used while
     * writing XQSequence
     * @throws XQException As described in JavaDoc API
     */
    public void writeSequence(java.io.OutputStream os,
                              java.util.Properties props)
                                                       throws XQException {

        if (os == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0655"));
        seqChecks();
        // Only the OutputStream is passed, and the Writer argument stays null.
        OXQDUtils.serializationHelper(os, null, props, this, null);
    }

    /**
     * Writes out this sequence as an XML document
     * as sequentially as possible to a Writer object.
     * Multiple consecutive calls to
     * this method writes a valid document for every call. This method does
     * not advance the cursor.
     * @param wr The Writer object to which the XQSequence object is to be
     * written
     * @param props The serialization properties object that must be used
     * while writing XQSequence
     * @throws XQException
     */
    public void writeSequence(java.io.Writer wr, java.util.Properties props)
                                                        throws XQException {

        if (wr == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0656"));
        seqChecks();
        OXQDUtils.serializationHelper(null, wr, props, this, null);
    }

    /**
     * Reports the infoset of this sequence to the specified ContentHandler
     * as SAX events. This method does not advance the cursor.
     * @param ch The ContentHandler object
     * @throws XQException As described in JavaDoc API
     */
    public void writeSequenceToSAX(org.xml.sax.ContentHandler ch)
                                                       throws XQException {

        if (ch == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));
        seqChecks();
        // The whole sequence from the current item is turned into a single node, whose SAX events
        // are sent through the OWContentHandler wrapper.
        XMLNode seqNode = (XMLNode)OXQDUtils.normalizeSequence(this, false);
        OWContentHandler owCh = new OWContentHandler(ch);
        try {
            seqNode.reportSAXEvents(owCh);
        } catch (org.xml.sax.SAXException ex) {
            // SAX errors get their own message, and the original exception is kept as the cause.
            XQException xqEx = new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0709"));
            xqEx.initCause(ex);
            throw xqEx;
        } catch (Exception ex) {
            XQException xqEx = new XQException(ex.getMessage());
            xqEx.initCause(ex);
            throw xqEx;
        }
    }

    /**
     * Writes the infoset of this sequence to the specified Result object.
     * Result objects of other than the three known types are ignored.
     * @param result The result object
     * @throws XQException As described in JavaDoc API
     */
    public void writeSequenceToResult(javax.xml.transform.Result result)
                                                       throws XQException {

        if (result == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));
        if (closed)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        if (afterLast)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0746"));
        if (!scrollable && itemFetched)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0613"));
        // Same preconditions as seqChecks, checked here after the null result check.
        if (currPosn == 0)
            firstRegardlessScrollable();
        if (result instanceof StreamResult) {
            // Empty properties give writeSequence its default serialization.
            Properties props = new Properties();
            // Property setting not required - all defaults for writeSequence()
            Writer wr = ((StreamResult)result).getWriter();
            OutputStream os = null;
            // A StreamResult may carry a Writer or an OutputStream. The Writer is used when both
            // are set.
            if (wr == null)
                writeSequence(((StreamResult)result).getOutputStream(), props);
            else
                writeSequence(wr, props);
        } else if (result instanceof SAXResult) {
            writeSequenceToSAX(((SAXResult)result).getHandler());
        } else if (result instanceof DOMResult) {
            // Cases of interest - Node non-null, NextSibling null or not
            Node curr = ((DOMResult)result).getNode();
            Node nextSib = ((DOMResult)result).getNextSibling();
            if (curr != null) {
                // Normalize sequence if any atomic values present
                Node xmlNode =
                    OXQDUtils.normalizeSequence(curr.getOwnerDocument(), this, true);
                Node next = null;
                // Moves the children of the wrapper node rather than the wrapper itself.
                for (Node child = xmlNode.getFirstChild(); child != null;
                     child = next) {
                    // Keep track of next node because moving the child
                    // changes its siblings
                    next = child.getNextSibling();
                    // When a next sibling is given, the new nodes go before it in order. Otherwise
                    // they are appended at the end.
                    if (nextSib != null)
                        curr.insertBefore(child, nextSib);
                    else
                        curr.appendChild(child);
                }
            } else {
                // Create DOM sequence node
                ((DOMResult)result).setNode(OXQDUtils.normalizeSequence(this));
            }
        }
     }


    /**
     * Returns, as defined for datatype boolean, of the XQItem object at the
     * current outer cursor position.
     * @return as defined for datatype boolean
     * @throws XQException As described in JavaDoc API
    */
    public boolean getBoolean() throws XQException {

        // The item must be of the boolean type, otherwise XQJ-0612 is thrown.
        getHelper(OXMLSequenceType.TBOOLEAN);
        return currItem.getBoolean();
    }

    /**
     * Returns, as defined for datatype byte, of the XQItem object at the current
     * outer cursor position.
     * @return the value of the current item at outer cursor position, as defined for datatype byte
     * @throws XQException
     */
    public byte getByte() throws XQException {

        getHelper(OXMLSequenceType.TDECIMAL);

        // The fast path uses the int value when the item reports it is in range. Larger values go
        // through BigDecimal, where byteValueExact rejects both a fraction and an overflow.
        if (currItem.withinRange()) {
            int valInt = currItem.getInt();
            if (valInt <= Byte.MAX_VALUE && valInt >= Byte.MIN_VALUE)
                return (byte)valInt;
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0635"));
        }

        BigDecimal big = currItem.getDecimal();

        try {
            return big.byteValueExact();
        } catch (Exception ex) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0635"));
        }
    }

    /**
     * Returns, as defined for datatype float, of the XQItem object at the current
     * outer cursor position.
     * @return the value of the current XQJItem at outer cursor position, as defined for datatype float
     * @throws XQException
     */
    public float getFloat() throws XQException {

        getHelper(OXMLSequenceType.TFLOAT);
        // Reads the value as a double and narrows it to float, which may lose precision.
        return (float)(currItem.getDouble());
    }

    /**
     * Returns, as defined for datatype short, of the XQItem object at the current
     * outer cursor position.
     * @return the value of the current item  at outerCursor position, as defined for datatype short
     * @throws XQException As described in JavaDoc API
     */
    public short getShort() throws XQException {

         getHelper(OXMLSequenceType.TDECIMAL);

         // Same two paths as getByte, with the short bounds checked.
         if (currItem.withinRange()) {
             int valInt = currItem.getInt();
             if (valInt <= Short.MAX_VALUE && valInt >= Short.MIN_VALUE)
                 return (short)valInt;
             throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0636"));
         }
        BigDecimal big = currItem.getDecimal();
         try {
             return (short)big.shortValueExact();
         } catch (Exception ex) {
             throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0636"));
         }
     }

    /**
     * Returns, as defined for datatype double, of the XQItem object at the current
     * outer cursor position.
     * @return the value of the current item at outer cursor position, as defined for datatype double
     * @throws XQException
     */
    public double getDouble() throws XQException {

        getHelper(OXMLSequenceType.TDOUBLE);
        return currItem.getDouble();
    }

    /**
     * Returns, as defined for datatype int, of the XQItem object at the current
     * outer cursor position.
     * @return the value of the current XQJItem at outer cursor position, as defined for datatype int
     * @throws XQException
     */
    public int getInt() throws XQException {

        getHelper(OXMLSequenceType.TDECIMAL);

         // In-range values come straight from getInt. Other values must be exact ints, so for
         // example 3.5 or 2^31 are rejected.
         if (currItem.withinRange())
             return currItem.getInt();
        BigDecimal big = currItem.getDecimal();
         try {
             return (int)big.intValueExact();
         } catch (Exception ex) {
             throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0637"));
         }
    }

    /**
     * Gets the item type of the item at the current outer cursor position.
     * @return the item type of the item at the current outer cursor
     * @throws XQException As described in JavaDoc API
     */
    public XQItemType getItemType() throws XQException {
        doOnItemChecks();
        // Item-kind checks run without counting as a read, so a forward-only item can still be
        // read after this.
        return OXQDUtils.makeOXQItemType(currItem.getItemType());
    }

    /**
     * Returns, as defined for datatype long, of the XQItem
     * object at the current outer cursor position.
     * @return the value of the current item outer cursor position, as defined for datatype long
     */
    public long getLong() throws XQException {

        getHelper(OXMLSequenceType.TDECIMAL);

         // The in-range path widens the int value. Values beyond it must fit a long exactly.
         if (currItem.withinRange())
             return currItem.getInt();
         BigDecimal big = currItem.getDecimal();
         try {
             return big.longValueExact();
         } catch (Exception ex) {
             throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0638"));
         }
    }

    /**
     * Returns, as a String, the atomic value part of the XQItem object
     * residing at the outer cursor position.
     * @return The string value of the atomic part of the XQItem at the outer cursor
     * @throws XQException
     */
    public String getAtomicValue() throws XQException {

        getHelper(null);
        // Returns the lexical form for any item type.
        return currItem.getLexicalValue();
    }

    /**
     * Retrieves the item as a Duration.
     * @return the representation of the item as a Duration object
     */
    public javax.xml.datatype.Duration getDurationValue()  throws XQException {

        getHelper(null);

        OXMLSequenceType itemType = currItem.getItemType();
        // Only the three duration types are accepted.
        if (!itemType.isOfType(OXMLSequenceType.TDURATION)
            && !itemType.isOfType(OXMLSequenceType.TYMDURATION)
            && !itemType.isOfType(OXMLSequenceType.TDTDURATION)) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0612"));
        }
        DatatypeFactory factory = null;
        javax.xml.datatype.Duration duration = null;
        try {
            factory = DatatypeFactory.newInstance();
            if (itemType.isOfType(OXMLSequenceType.TYMDURATION)) {
                int monthVal = currItem.getYearMonthDuration();
                Boolean sign = true;
                if (monthVal < 0)
                    sign = false;
                // The factory takes the sign separately from the magnitude. For example, -14
                // months becomes negative, 1 year and 2 months.
                monthVal = (monthVal >= 0) ? monthVal : -monthVal;
                duration = factory.newDurationYearMonth(sign, monthVal / 12, monthVal % 12);
            } else if (itemType.isOfType(OXMLSequenceType.TDTDURATION)) {
                // Built from the lexical form, which keeps the days and every fraction digit.
                duration = factory.newDurationDayTime(currItem.getDurationLexical());
            } else {
                // A generic duration is rebuilt from its lexical form.
                duration = factory.newDuration(currItem.getDurationLexical());
            }
            return duration;
        } catch (Exception ex) {
            // Any factory or conversion failure is reported as a single conversion error, and the
            // cause is dropped.
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0697"));
        }
    }

   /**
    * Retrieves the item as an XMLGregorianCalendar.
    * @return the representation of the item as an XMLGregorianCalendar object
    * @throws XQException
    */
    public javax.xml.datatype.XMLGregorianCalendar getXMLGregorianCalendarValue()
                                                        throws XQException {

        getHelper(null);
        OXMLSequenceType itemType = currItem.getItemType();
        if (!itemType.isOfType(OXMLSequenceType.TDATETIME)
            && !itemType.isOfType(OXMLSequenceType.TDATE)
            && !itemType.isOfType(OXMLSequenceType.TTIME)
            && !itemType.isOfType(OXMLSequenceType.TGYEARMONTH)
            && !itemType.isOfType(OXMLSequenceType.TGMONTHDAY)
            && !itemType.isOfType(OXMLSequenceType.TGYEAR)
            && !itemType.isOfType(OXMLSequenceType.TGMONTH)
            && !itemType.isOfType(OXMLSequenceType.TGDAY)) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0612"));
        }
        XMLGregorianCalendar calendar = null;
        try {
            DatatypeFactory factory = DatatypeFactory.newInstance();
             // The value is read as a GregorianCalendar and only the fields of the item's type are
             // copied.
             GregorianCalendar cal = currItem.getCalendar();
             int era = cal.get(Calendar.ERA);
             // Calendar stores BC years as positive numbers with an era. Here they become negative
             // years, so 5 BC gives -5.
             int year = era == GregorianCalendar.BC ? -(cal.get(Calendar.YEAR)) : cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1; // Calendar months run 0-11
             int day = cal.get(Calendar.DAY_OF_MONTH);
             int hr = cal.get(Calendar.HOUR_OF_DAY); // 24-hour time
             int min = cal.get(Calendar.MINUTE);
             int sec = cal.get(Calendar.SECOND);
             int ms = cal.get(Calendar.MILLISECOND);
             int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
             int dstOffset = cal.get(Calendar.DST_OFFSET);
            // Convert zoneOffset and dstOffset from milliseconds to minutes, and add to get total tz offset;
            // a value without a time zone has FIELD_UNDEFINED
             int tzMins = OXQDUtils.hasTimezone(currItem) ? (zoneOffset + dstOffset) / 60000 : DatatypeConstants.FIELD_UNDEFINED;
             // The first matching type wins. If none of the listed types matches, calendar stays
             // null.
             if (itemType.isOfType(OXMLSequenceType.TDATETIME))
                 calendar = factory.newXMLGregorianCalendar(year, month, day, hr, min, sec, ms, tzMins);
             // Fields not part of the type are DatatypeConstants.FIELD_UNDEFINED
             else if (itemType.isOfType(OXMLSequenceType.TDATE))
                 calendar = factory.newXMLGregorianCalendar(year, month, day, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, tzMins);
             else if (itemType.isOfType(OXMLSequenceType.TTIME))
                 calendar = factory.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, hr, min, sec, ms, tzMins);
             else if (itemType.isOfType(OXMLSequenceType.TGYEARMONTH))
                 calendar = factory.newXMLGregorianCalendar(year, month, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, tzMins);
             else if (itemType.isOfType(OXMLSequenceType.TGMONTHDAY))
                calendar = factory.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED, month, day, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, tzMins);
             else if (itemType.isOfType(OXMLSequenceType.TGYEAR))
                calendar = factory.newXMLGregorianCalendar(year, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, tzMins);
            else if (itemType.isOfType(OXMLSequenceType.TGMONTH))
                 calendar = factory.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED, month, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, tzMins);
             else if (itemType.isOfType(OXMLSequenceType.TGDAY))
                 calendar = factory.newXMLGregorianCalendar(DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, day, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED, tzMins);
            return calendar;
        } catch (Exception ex) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0698"));
        }
    }

    /**
     * Gets the sequence item as a node.
     * @return The sequence at the outer cursor as a node object
     * @throws XQException
     */
    public Node getNode() throws XQException {
        getHelper(OXMLSequenceType.NODE_ONE);
        // A node item is also checked for primitive type 90 before it is returned.
        if (currItem.getPrimitiveType() != 90)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0614"));
        return currItem.getNode();
    }

    /**
     * Gets the URI of the node at the outer cursor. If the node is a
     * document node with an absolute document URI, that URI is returned,
     * otherwise an empty URI is returned.
     * @return The URI of the node at the outer cursor
     * @throws XQException If the item at the outer cursor is not a node
     */
    public java.net.URI getNodeUri() throws XQException {
        doOnItemChecks();
        if (!(currItem.getItemType().isOfType(OXMLSequenceType.NODE_ONE))) {
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0612"));
        }
        XMLNode node = currItem.getNode();
        String uriString = null;
        // Only a document node with a document URI can give a URI. Every other case falls through
        // to the empty URI.
        if (node.getNodeType() == Node.DOCUMENT_NODE
            && (uriString = ((XMLDocument)node).getDocumentURI()) != null) {
            try {
                // Relative URIs and parse failures both give the empty URI.
                if (new OraURI(uriString).isAbsolute()) {
                    return new URI(uriString);
                }
            } catch (OraURIException oex) {
                return OXQDUtils.getEmptyURI();
            } catch (java.net.URISyntaxException ex) {
                return OXQDUtils.getEmptyURI();
            }
        }
        return OXQDUtils.getEmptyURI();
    }


    /**
     * Outputs the item at the outer cursor as a generic Java object
     * @return The object for the current item and the outer cursor
     * @throws XQException
     */
    public Object getObject() throws XQException {
        // getItemType fails off an item, so the checks below can rely on a current item.
        XQItemType itemType = getItemType();
        int itemKind = itemType.getItemKind();
        // Node kinds are returned as DOM nodes, and everything else is converted by base type.
        if ( itemKind == XQItemType.XQITEMKIND_ELEMENT ||
             itemKind == XQItemType.XQITEMKIND_TEXT ||
             itemKind == XQItemType.XQITEMKIND_PI ||
             itemKind == XQItemType.XQITEMKIND_ATTRIBUTE ||
             itemKind == XQItemType.XQITEMKIND_COMMENT ||
             itemKind == XQItemType.XQITEMKIND_DOCUMENT ||
             itemKind == XQItemType.XQITEMKIND_DOCUMENT_ELEMENT ||
             itemKind == XQItemType.XQITEMKIND_NODE ) {
            return getNode();
        } else {
            // Atomic types
            int baseType = itemType.getBaseType();
            switch (baseType) {
              case XQItemType.XQBASETYPE_UNTYPEDATOMIC:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_ANYURI:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_BOOLEAN:
                  // Each typed getter counts as the one read, so getObject reads a forward-only
                  // item only once.
                  return new Boolean(getBoolean());
              case XQItemType.XQBASETYPE_DECIMAL:
                  return getDecimal();
              case XQItemType.XQBASETYPE_FLOAT:
                  return new Float(getFloat());
              case XQItemType.XQBASETYPE_DOUBLE:
                  return new Double(getDouble());
              case XQItemType.XQBASETYPE_DURATION:
                  return getDurationValue();
              case XQItemType.XQBASETYPE_DAYTIMEDURATION:
                  return getDurationValue();
              case XQItemType.XQBASETYPE_YEARMONTHDURATION:
                  return getDurationValue();
              case XQItemType.XQBASETYPE_DATETIME:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_TIME:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_DATE:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_GYEARMONTH:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_GMONTH:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_GMONTHDAY:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_GDAY:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_GYEAR:
                  return getXMLGregorianCalendarValue();
              case XQItemType.XQBASETYPE_QNAME:
                  return getQName();
              case XQItemType.XQBASETYPE_NOTATION:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_HEXBINARY:
                  // Binary types are decoded from their lexical form into byte arrays.
                  return javax.xml.bind.DatatypeConverter.parseHexBinary(getAtomicValue());
              case XQItemType.XQBASETYPE_BASE64BINARY:
                  return javax.xml.bind.DatatypeConverter.parseBase64Binary(getAtomicValue());
              case XQItemType.XQBASETYPE_STRING:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_NORMALIZEDSTRING:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_TOKEN:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_LANGUAGE:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_NAME:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_NCNAME:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_NMTOKEN:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_ID:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_IDREF:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_ENTITY:
                  return getAtomicValue();
              case XQItemType.XQBASETYPE_INTEGER:
                  return getBigInteger();
              case XQItemType.XQBASETYPE_NONPOSITIVEINTEGER:
                  return getBigInteger();
              case XQItemType.XQBASETYPE_NEGATIVEINTEGER:
                  return getBigInteger();
              case XQItemType.XQBASETYPE_LONG:
                  return new Long(getLong());
              case XQItemType.XQBASETYPE_INT:
                  return new Integer(getInt());
              case XQItemType.XQBASETYPE_SHORT:
                  return new Short(getShort());
              case XQItemType.XQBASETYPE_BYTE:
                  return new Byte(getByte());
              case XQItemType.XQBASETYPE_NONNEGATIVEINTEGER:
                  // Unbounded or wide integer types become BigInteger. Unsigned types are widened
                  // by one Java type, so unsignedInt becomes Long.
                  return getBigInteger();
              case XQItemType.XQBASETYPE_UNSIGNEDLONG:
                  return getBigInteger();
              case XQItemType.XQBASETYPE_UNSIGNEDINT:
                  // unsignedInt goes through getLong, and its full range fits in a long.
                  return new Long(getLong());
              case XQItemType.XQBASETYPE_UNSIGNEDSHORT:
                  return new Integer(getInt());
              case XQItemType.XQBASETYPE_UNSIGNEDBYTE:
                  return new Short(getShort());
              case XQItemType.XQBASETYPE_POSITIVEINTEGER:
                  return getBigInteger();
              default:
                  // User-defined or unlisted base types are rejected.
                  throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0700"));
            }
        }
    }


    // Start of XQItemAccessor inner methods

    /**
     * Returns a string representation of the InfoSet representation of
     * the item at the current cursor position of this XQItemAccessor
     * object.
     * @param props Serialisation parameters to be used for serialising
     * the instance. This parameter can be null
     * @return  The result of serialising the item at the current cursor
     * position of this XQItemAccessor object
     * as a string.
     * @throws XQException As described in JavaDoc API
     */
    public String getItemAsString(java.util.Properties props)
                                                        throws XQException {

        getHelper(null);
        StringWriter strWriter = new StringWriter();
        // The item argument is passed instead of the sequence, so only the current item is
        // written.
        OXQDUtils.serializationHelper(null, strWriter, props, null, currItem);
        return strWriter.toString();
    }

    /**
     * Creates an XMLStreamReader positioned before the item at the current
     * cursor position in this XQItemAccessor object.
     * @return An XMLStreamReader positioned before the item at the
     * current cursor in this XQItemAccessor object
     * @exception XQException If the XQXQItemcursor object is closed or the
     * item at the current position is an atomic value
     * @throws XQException As described in JavaDoc API
     */
    public XMLStreamReader getItemAsStream() throws XQException {

        getHelper(null);
            // Normalizes the current item into a node and streams that node.
            return (OXQDUtils.makeXMLStreamReader((XMLNode)
                (OXQDUtils.normalizeItem(currItem, false))));
    }

    /**
     * Checks whether the XQItemAccessor object is an instance of the
     * supplied item type.
     * @param type The item type described by XQItemType object
     * @return true if the XQItemAccessor is an instance of the
     * supplied item type, otherwise false
     * @throws XQException As described in JavaDoc API
     */
    public boolean instanceOf(XQItemType type) throws XQException {

        doOnItemChecks();
        if (type == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));

        XQItemType itemType = getItemType();
        // The getItemKind results are discarded.
        itemType.getItemKind();
        type.getItemKind();

        // Both sides must use built-in types, or the comparison is refused.
        if (OXQDUtils.userDefinedType(itemType))
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0701"));
        if (OXQDUtils.userDefinedType(type))
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0702"));

        // Converts a foreign XQItemType into the internal form so it can be compared with
        // OXMLSequenceType.
        if (!(type instanceof OXQDItemType))
            type = OXQDUtils.makeOXQItemType(type);

        // Compares the types only. This does not count as reading the item.
        if (currItem.getItemType().isOfType(((OXQDItemType)type).getOXMLSequenceType()))
            return true;
        return false;
    }

    /**
     * Writes the item at the current cursor position of this
     * XQItemAccessor object to an OutputStream object.
     * @param os The OutputStream object in which the sequence is to be
     * written
     * @param props The serialization properties that must be used while
     * writing XQSequence object
     * @exception XQException As described in JavaDoc API
     */
    public void writeItem(java.io.OutputStream os, java.util.Properties props)
                                                        throws XQException {

        if (os == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0655"));
        getHelper(null);
        // getHelper has already thrown when there is no current item.
        if (currItem == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0611"));
        OXQDUtils.serializationHelper(os, null, props, null, currItem);
    }

    /**
     * Writes the item at the current cursor position of this
     * XQItemAccessor object to a Writer object.
     * @param wr The Writer object in which the item is to be written
     * @param props Serialization properties that must be used while writing
     * XQSequence
     * @throws XQException As described in JavaDoc API
     */
    public void writeItem(java.io.Writer wr, java.util.Properties props)
                                                        throws XQException {

        if (wr == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0656"));
        getHelper(null);
        if (currItem == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0611"));
        OXQDUtils.serializationHelper(null, wr, props, null, currItem);
    }

    /**
     * Writes the item at the current cursor position of this XQItemAccessor
     * object to the specified Result object.
     * @param result The result object
     * @exception XQException As described in JavaDoc API
     */
    public void writeItemToResult(javax.xml.transform.Result result)
                                                        throws XQException {

        // Unlike writeSequenceToResult, there is no closed or position check here. The write calls
        // below do their own checks through getHelper.
        if (result == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));
        if (result instanceof StreamResult) {
            // Empty properties give writeItem its default serialization.
            Properties props = new Properties();
            // No properties required, because default settings of
            // writeItem are OK
            Writer wr = ((StreamResult)result).getWriter();
            OutputStream os = null;
            if (wr == null)
                writeItem(((StreamResult)result).getOutputStream(), props);
            else
                writeItem(wr, props);
        } else if (result instanceof SAXResult) {
            writeItemToSAX(((SAXResult)result).getHandler());
        } else if (result instanceof DOMResult) {
            // Cases of interest - Node non-null, NextSibling null or not
            Node curr = ((DOMResult)result).getNode();
            Node nextSib = ((DOMResult)result).getNextSibling();
            if (curr != null) {
                // Item DOM node - append to item node of given Node
                Node nodeToAppend =
                    OXQDUtils.normalizeItem(curr.getOwnerDocument(), currItem, true);
                // Skip document node that normalizeItem() might have created
                // on the way
                Node next = null;
                for (Node child = nodeToAppend.getFirstChild(); child != null;
                     child = next) {
                    // Keep track of next node because moving the child
                    // changes its siblings
                    next = child.getNextSibling();
                    // When a next sibling is given, the new nodes go before it. Otherwise they are
                    // appended.
                    if (nextSib != null)
                        curr.insertBefore(child, nextSib);
                    else
                        curr.appendChild(child);
                }
            } else {
                // Create DOM item node
                ((DOMResult)result).setNode(OXQDUtils.normalizeItem(currItem));
            }
        }
    }

    /**
     * Reports the infoset of the current item of this XQSequence object,
     * as SAX events to a ContentHandler object.
     * @param ch The ContentHandler object
     * @exception XQException As described in JavaDoc API
     */
    public void writeItemToSAX(org.xml.sax.ContentHandler ch)
                                                        throws XQException {

        if (ch == null)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0654"));
        getHelper(null);
        // Atomic items are normalized into a node as well, so SAX events can always be reported.
        XMLNode itemNode = (XMLNode)OXQDUtils.normalizeItem(currItem, false);
        OWContentHandler owCh = new OWContentHandler(ch);
        try {
            itemNode.reportSAXEvents(owCh);
        } catch (org.xml.sax.SAXException ex) {
            // SAX errors get their own message, and the original exception is kept as the cause.
            XQException xqEx = new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0710"));
            xqEx.initCause(ex);
            throw xqEx;
        } catch (Exception ex) {
            XQException xqEx = new XQException(ex.getMessage());
            xqEx.initCause(ex);
            throw xqEx;
        }
    }


    /**
     * Checks that the current item may be read, optionally that it is of
     * the given type, and marks it as read for forward-only sequences.
     * @param type Type of currItem if we are looking for a specific type, else null
     * @throws XQException As described in JavaDoc API
     */
    public void getHelper(OXMLSequenceType type) throws XQException {

        // Every typed read passes through here. It checks that the sequence is open, that the
        // cursor is on an item, that the item is of the given type when one is given, and it
        // enforces the single-read rule.
        doOnItemChecks();
        // isOfType accepts subtypes, so for example an int item passes a TDECIMAL check.
        if (type != null && !currItem.getItemType().isOfType(type))
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0612"));

        // Make sure that only one operation on an item is done
        if (!scrollable) {
            if (itemFetched)
                throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0613"));
            else
                itemFetched = true;
        }
    }

    /**
     * The caller must have already passed getHelper, because this reads currItem directly and does
     * not mark a read.
     */
    private BigInteger getBigInteger() throws XQException {
        BigDecimal big = currItem.getDecimal();
        // Rejects only a positive scale. A value such as 1.0 has scale 1 and is rejected even
        // though it is whole.
        if (big.scale() > 0)
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0639"));
        return big.toBigInteger();
    }

    /**
     * Typed read that also counts as the single read of a forward-only item.
     */
    private BigDecimal getDecimal() throws XQException {
        getHelper(OXMLSequenceType.TDECIMAL);
        return currItem.getDecimal();
    }


    private QName getQName() throws XQException {
        getHelper(OXMLSequenceType.TQNAME);
        return currItem.getQName();
    }

    /**
     * Common guard for item access. It throws when the sequence is closed or the cursor is not on
     * an item.
     */
    private void doOnItemChecks() throws XQException {
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        if (!isOnItem())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0611"));
    }

    /**
     * Guard for every scrolling method. Forward-only sequences get XQJ-0600, and a closed sequence
     * is reported first.
     */
    private void doScrollableChecks() throws XQException {
        if (isClosed())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0601"));
        if (!isScrollable())
            throw new XQException(OXQDConnection.getMesg().getMessage0("XQJ-0600"));
    }
}
