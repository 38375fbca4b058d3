/*
 * Serves as a base for StAX readers, deriving most XMLStreamReader behaviour from the single event
 * code in currentEvent. A subclass advances the stream in next() and keeps currentEvent up to
 * date, and supplies the name, text and whitespace accessors. This class builds the event
 * predicates, nextTag, getElementText, require and text copying on top of those calls. All error
 * text comes from one resource bundle, formatted through getMsg with event names from
 * eventToString.
 */
package oracle.xml.xquery.adapter.stax;

import java.text.MessageFormat;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;

import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Common functionality for event streamers.
 * Contains default implementations for all XMLStreamReader methods that can be
 * determined to be internally consistent.
 */
abstract class AbstractStreamReader implements XMLStreamReader {

    /**
     * Used as the value of every numeric Location field, and by InfosetStreamReader.close() to
     * mark that no event is current.
     */
    public static final int NO_EVENT = -1;

    /**
     * Loaded once when the class initializes, so a missing bundle makes the class itself fail to
     * load rather than a later call.
     */
    static final ResourceBundle EXCEPTION_MSGS = 
            ResourceBundle.getBundle(TokenStreamReader.class.getPackage().getName()+".ExceptionMessages");
    
    /**
     * One shared instance for every reader, since no positions are tracked: offsets, line and
     * column are all NO_EVENT and both ids are null.
     */
    static final Location LOCATION = new Location() {
        public int getCharacterOffset() {
            return NO_EVENT;
        }
        public int getColumnNumber() {
            return NO_EVENT;
        }
        public int getLineNumber() {
            return NO_EVENT;
        }
        public String getPublicId() {
            return null;
        }
        public String getSystemId() {
            return null;
        }
    };

    /**
     * The only state this class reads; it holds an XMLStreamConstants event code, or NO_EVENT once
     * a subclass has closed.
     */
    int currentEvent;

    public final int getEventType() {
        return currentEvent;
    }

    public boolean isStartElement() {
        return currentEvent == START_ELEMENT;
    }

    public boolean isCharacters() {
        return currentEvent == CHARACTERS;
    }

    public boolean isEndElement() {
        return currentEvent == END_ELEMENT;
    }

    public boolean hasText() {
        return currentEvent == CHARACTERS ||
               currentEvent == COMMENT ||
               currentEvent == SPACE ||
               currentEvent == CDATA ||
               currentEvent == DTD;
    }

    public boolean hasName() {
        return currentEvent == START_ELEMENT || currentEvent == END_ELEMENT;
    }

    public String getVersion() {
        return null;
    }
    
    public Location getLocation() {
        return LOCATION;
    }

    /**
     * Always advances at least once, then skips spaces, comments, processing instructions and
     * whitespace-only text; for example, at the start of a followed by "  " and then the start of
     * b, it moves past the CHARACTERS event and returns START_ELEMENT for b.
     */
    public int nextTag() throws XMLStreamException {
        if (!hasNext())
            throw new NoSuchElementException();
        next();

        loop:
        while (true) {
            // Skip whitespace etc.
            switch (currentEvent) {
            case SPACE:
            case PROCESSING_INSTRUCTION:
            case COMMENT:
                next();
                break;
            case CHARACTERS:
            case CDATA:
                // Whether CDATA or CHARACTERS counts as whitespace is decided by the subclass's
                // isWhiteSpace().
                if (isWhiteSpace()) // skip whitespaces
                    next();
                else
                    break loop;
                break;
            default:
                break loop;
            }
        }

        // Reached with the first event that was not skipped, so non-blank text or END_DOCUMENT
        // lands here and the message names both expected tags and the actual event.
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            String current   = eventToString(currentEvent),
                   starting  = eventToString(START_ELEMENT),
                   ending    = eventToString(END_ELEMENT);
            throw new XMLStreamException(getMsg("NEXT_TAG", starting, ending, current));
        }

        return currentEvent;
    }

    /**
     * Requires START_ELEMENT and leaves the reader on the matching END_ELEMENT; for a containing
     * "x", a comment, then "y", the result is "xy", because comments and processing instructions
     * add nothing.
     */
    public String getElementText() throws XMLStreamException {
        if (currentEvent != START_ELEMENT)
            throw badStartEventThrowable(START_ELEMENT);

        next();
        StringBuilder text = new StringBuilder();

        while (true) {
            switch (currentEvent) {
            case END_ELEMENT:
                return text.toString();
            case START_ELEMENT:
                throw new XMLStreamException(getMsg("GET_ELEMENT_TEXT_ELEMENT"));
            // Falls through into the COMMENT and PROCESSING_INSTRUCTION case so that all of them
            // reach the shared next() below; only CHARACTERS, CDATA and SPACE add text.
            case CHARACTERS:
            case CDATA:
            case SPACE:
                text.append(getText());
                // Consume next events.
            case COMMENT:
            case PROCESSING_INSTRUCTION:
                break;
            // Any other event (such as ENTITY_REFERENCE) lands here and throws.
            default:
                throw new XMLStreamException(getMsg("GET_ELEMENT_OTHER", eventToString(currentEvent)));
            }
            // Shared advance for every event that did not return or throw above.
            next();
        }
    }

    /**
     * A null namespaceURI or localName skips that check; a non-null one can only match on a start
     * or end element.
     */
    public void require(int type, String namespaceURI, String localName)
            throws XMLStreamException {
        if (type != currentEvent) {
            String expectedName = eventToString(type);
            String currentName = eventToString(currentEvent);
            throw new XMLStreamException(getMsg("REQUIRE_EVENT", currentName, expectedName));
        }
        boolean named = isStartElement() || isEndElement();

        // Testing named first keeps getNamespaceURI() and getLocalName() from being called on
        // events where the subclass accessors would throw.
        if (namespaceURI != null && !(named && namespaceURI.equals(getNamespaceURI()))) 
            throw new XMLStreamException(getMsg("REQUIRE_URI", namespaceURI));

        if (localName != null && !(named && localName.equals(getLocalName())))
            throw new XMLStreamException(getMsg("REQUIRE_LOCAL", localName));
    }

    /**
     * With a 10-char source, sourceStart 7 and length 5, copyLength is min(5, 3) = 3; when
     * sourceStart is at or past the end nothing is copied, and a target too small makes
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    public int getTextCharacters(int sourceStart, char[] target,
            int targetStart, int length) throws XMLStreamException {
        char[] source = getTextCharacters();
        int copyLength = Math.min(length, source.length - sourceStart);
        if (copyLength > 0)
            System.arraycopy(source, sourceStart, target, targetStart, copyLength);
        return copyLength;
    }    

    public int getTextLength() {
        return getText().length();
    }

    /**
     * Zero because these defaults treat getTextCharacters() as an array holding just the current
     * text from its first slot.
     */
    public int getTextStart() {
        return 0;
    }

    public boolean isAttributeSpecified(int index) {
        throw new UnsupportedOperationException();
    }

    public final boolean standaloneSet() {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns rather than throws, for accessors whose signatures cannot declare
     * XMLStreamException.
     */
    protected final IllegalStateException badStartEventUnthrowable(int... starting) {
        return new IllegalStateException(badStartingEventMessage(starting));
    }
    protected final XMLStreamException badStartEventThrowable(int... starting) throws XMLStreamException {
        return new XMLStreamException(badStartingEventMessage(starting));
    }
    /**
     * Joins the allowed events with ", ", so the arguments START_ELEMENT and ATTRIBUTE give
     * "START_ELEMENT, ATTRIBUTE" as the first message argument.
     */
    final String badStartingEventMessage(int... starting) {
        String current = eventToString(currentEvent);
        StringBuilder startingStr = new StringBuilder();
        for (int i=0; i<starting.length; i++) {
            startingStr.append(eventToString(starting[i]));
            if (i+1 < starting.length)
                startingStr.append(", ");
        }
        return getMsg("BAD_STARTING_EVENT", startingStr, current );
    }


    /**
     * Looks up the pattern by key and fills its numbered placeholders in argument order; an
     * unknown key throws MissingResourceException.
     */
    final String getMsg(String key, Object... args) {
        return MessageFormat.format(EXCEPTION_MSGS.getString(key), args);
    }
    
    public static final String eventToString(int event) {
        switch (event) {
            case START_ELEMENT:             return "START_ELEMENT";
            case END_ELEMENT:               return "END_ELEMENT";
            case PROCESSING_INSTRUCTION:    return "PROCESSING_INSTRUCTION";
            case CHARACTERS:                return "CHARACTERS";
            case COMMENT:                   return "COMMENT";
            case SPACE:                     return "SPACE";
            case START_DOCUMENT:            return "START_DOCUMENT";
            case END_DOCUMENT:              return "END_DOCUMENT";
            case ENTITY_REFERENCE:          return "ENTITY_REFERENCE";
            case ATTRIBUTE:                 return "ATTRIBUTE";
            case DTD:                       return "DTD";
            case CDATA:                     return "CDATA";
            case NAMESPACE:                 return "NAMESPACE";
            case NOTATION_DECLARATION:      return "NOTATION_DECLARATION";
            case ENTITY_DECLARATION:        return "ENTITY_DECLARATION";
            // Codes outside the standard set, such as NO_EVENT, come back as their decimal number,
            // here "-1".
            default:                        return String.valueOf(event);
        }
    }
}
