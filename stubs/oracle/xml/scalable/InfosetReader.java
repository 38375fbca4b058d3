package oracle.xml.scalable;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import oracle.xml.parser.v2.TypedAttributes;

/**
 * Stand-in for the infoset pull reader of the outside scalable-DOM library. Events are the
 * javax.xml.stream event numbers; the first next() moves to START_DOCUMENT.
 */
public interface InfosetReader {

    void next() throws XMLStreamException;

    int getEventType();

    /** The name of the current element, or the target (as local part) of the current PI. */
    QName getQName();

    /** The text of the current characters or comment, or the data of the current PI. */
    String getValue();

    /** The attributes of the current element, namespace declarations included. */
    TypedAttributes getAttributes();

    String getEncoding();

    /** "yes" or "no" as the XML declaration says, or null when it does not say. */
    String getStandalone();

    void close() throws XMLStreamException;
}
