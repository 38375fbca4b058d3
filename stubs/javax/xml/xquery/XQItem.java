// Stand-in for the XQJ API (JSR 225, javax.xml.xquery), written for this project: no build of the
// API can be had here. It declares what the project's XQJ implementation implements and calls.
package javax.xml.xquery;

import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/** An item that lives on its own, apart from any sequence. */
public interface XQItem extends XQItemAccessor {
    void close() throws XQException;

    boolean isClosed();

    /** The value of an item of xs:duration or a type derived from it. */
    Duration getDurationValue() throws XQException;

    /** The value of an item of one of the date and time types or a type derived from them. */
    XMLGregorianCalendar getXMLGregorianCalendarValue() throws XQException;
}
