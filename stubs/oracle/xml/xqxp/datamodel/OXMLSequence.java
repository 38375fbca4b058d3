package oracle.xml.xqxp.datamodel;

import javax.xml.xquery.XQException;

/**
 * Stand-in for the sequence of the outside typed XML data model: a forward cursor over items.
 */
public abstract class OXMLSequence {

    /** moves to the next item; false after the last one */
    public abstract boolean next() throws XQException;

    /** the item the cursor is on */
    public abstract OXMLItem getItem();

    /** adds an item at the end */
    public abstract void appendItem(OXMLItem item);
}
