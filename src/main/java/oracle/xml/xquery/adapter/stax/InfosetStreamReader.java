package oracle.xml.xquery.adapter.stax;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import oracle.xml.parser.v2.TypedAttributes;
import oracle.xml.scalable.InfosetReader;
import oracle.xml.xquery.adapter.beabinxml.util.NamespaceTable;
import oracle.xml.xquery.util.StringTools;

/**
 * An implementation of XMLStreamReader based on the InfosetReader.
 */
public final class InfosetStreamReader extends AbstractStreamReader {

    //
    // Fields
    //
    
    /** Used to close this object. */
    boolean closed;

    /** The underlying InfosetReader instance. */
    private InfosetReader reader;
    
    /** The attributes of the current document/element node. */
    List<Attribute> attributes;
    
    /** The namespace table. */
    NamespaceTable namespaceTable;

    //
    // Constructor
    //
    
    public InfosetStreamReader(InfosetReader reader) throws XMLStreamException {
        
        // Create namespace table.
        namespaceTable = new NamespaceTable();
        // Opens an outer scope before any element, so the first START_ELEMENT opens a nested scope
        // and closeScope never empties the table.
        namespaceTable.openScope();
        
        // Save reader and create attribute list.
        this.reader = reader;
        // A single list is reused and cleared on each START_ELEMENT or ATTRIBUTE, so attribute
        // data is valid only until the next such event.
        attributes = new ArrayList<Attribute>();

        // Advance to first event.
        next();
    }

    //
    // XMLStreamReader methods
    //

    public void close() throws XMLStreamException {
        // Idempotent; after closing, hasNext is false and next throws NoSuchElementException.
        if (!closed) {
            // Close reader.
            reader.close();
            closed = true;
            // Namespace lookups after close will throw NullPointerException.
            namespaceTable = null;
            // Say stream is done
            currentEvent = NO_EVENT;
        }
    }

    public int next() throws XMLStreamException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Close the current namespace scope
        if (currentEvent == END_ELEMENT) {
            namespaceTable.closeScope();
        }
        // Read the next event.
        int event;
        do {
            reader.next();
            event = reader.getEventType();
            switch (event) {
                case START_ELEMENT: {
                    // Must run before currentEvent changes because it opens the element's
                    // namespace scope, which the matching END_ELEMENT later closes.
                    readAttributesAndNamespaces();
                    currentEvent = START_ELEMENT;
                    break;
                }
                case END_ELEMENT: {
                    currentEvent = END_ELEMENT;
                    break;
                }
                case PROCESSING_INSTRUCTION: {
                    currentEvent = PROCESSING_INSTRUCTION;
                    break;
                }
                case CHARACTERS: {
                    currentEvent = CHARACTERS;
                    break;
                }
                case COMMENT: {
                    currentEvent = COMMENT;
                    break;
                }
                case SPACE: {
                    currentEvent = SPACE;
                    break;
                }
                case START_DOCUMENT: {
                    currentEvent = START_DOCUMENT;
                    break;
                }
                case END_DOCUMENT: {
                    currentEvent = END_DOCUMENT;
                    break;
                }
                case ENTITY_REFERENCE: {
                    currentEvent = ENTITY_REFERENCE;
                    break;
                }
                case ATTRIBUTE: {
                    readAttribute();
                    currentEvent = ATTRIBUTE;
                    break;
                }
                // These events are never exposed: the loop continues and reads the following
                // event.
                case DTD:
                case NAMESPACE:
                case NOTATION_DECLARATION:
                case ENTITY_DECLARATION: {
                    continue;
                }
                case CDATA: {
                    currentEvent = CDATA;
                    break;
                }
                default: {
                    throw new IllegalStateException("unexpected InfosetReader event: "+event);
                }
            }
            // Every handled event leaves the do-while here; only the continue above repeats it.
            break;
        } while (true);
        return currentEvent;
    }

    //
    // Private methods
    //

    private void readAttribute() {
        attributes.clear();
        QName name = reader.getQName();
        String value = reader.getValue();
        String uri = name.getNamespaceURI();
        String localName = name.getLocalPart();
        String prefix = name.getPrefix();
        String type = "CDATA";
        attributes.add(new Attribute(uri, localName, prefix, value, type));
    }

    /**
     * Called once per START_ELEMENT and opens exactly one scope, even when there are no
     * attributes, to keep scopes balanced with END_ELEMENT.
     */
    private void readAttributesAndNamespaces() {

        // Clear the attribute list.
        attributes.clear();

        // New namespace scope for this element.
        namespaceTable.openScope();

        // Get typed attributes.
        TypedAttributes typedAttributes = reader.getAttributes();
        if (typedAttributes == null) {
            return;
        }

        // Save attributes.
        for (int i = 0; i < typedAttributes.getLength(); i++) {
            String rawName = typedAttributes.getQName(i);
            String prefix = "";
            String localName = rawName;
            String value = typedAttributes.getValue(i);
            int colonIdx = rawName.indexOf(':');
            // A name without a colon keeps an empty prefix and the whole name as local name, e.g.
            // "xmlns:a" gives prefix "xmlns" and local "a".
            if (colonIdx != -1) {
                prefix = rawName.substring(0, colonIdx);
                localName = rawName.substring(colonIdx+1);
            }
            // Namespace binding?
            if ("xmlns".equals(prefix)) {
                namespaceTable.addBinding(localName, value);
            }
            else if ("xmlns".equals(rawName)) {
                namespaceTable.addBinding(prefix, value);
            }
            // Regular attribute.
            else {
                String uri = typedAttributes.getURI(i);
                String type = typedAttributes.getType(i);
                attributes.add(new Attribute(uri, localName, prefix, value, type));
            }
        }
    }

    //
    // AbstractStreamReader methods
    //

    public int getAttributeCount() {
        if (!(currentEvent == START_ELEMENT || currentEvent == ATTRIBUTE)) {
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        }
        return attributes.size();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the localName of the attribute at the provided index.
     *
     * Parameters:
     * index - The position of the attribute
     */
    @Override
    public String getAttributeLocalName(int index) {
        return getAttributeName(index).getLocalPart();
    }

    public QName getAttributeName(int index) {
        if (!(currentEvent == START_ELEMENT || currentEvent == ATTRIBUTE)) {
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        }
        return attributes.get(index);
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the URI of the attribute at the provided index.
     *
     * Parameters:
     * index - The position of the attribute
     */
    public String getAttributeNamespace(int index) {
        return getAttributeName(index).getNamespaceURI();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the prefix of this attribute at the provided index.
     *
     * Parameters:
     * index - The position of the attribute
     */
    public String getAttributePrefix(int index) {
        return getAttributeName(index).getPrefix();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the XML type of the attribute at the provided index.
     *
     * Parameters:
     * index - The position of the attribute
     */
    public String getAttributeType(int index) {
        if (!(currentEvent == START_ELEMENT || currentEvent == ATTRIBUTE)) {
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        }
        return attributes.get(index).getType();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the value of the attribute at the index.
     *
     * Parameters:
     * index - The position of the attribute
     */
    public String getAttributeValue(int index) {
        if (!(currentEvent == START_ELEMENT || currentEvent == ATTRIBUTE)) {
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        }
        return attributes.get(index).getValue();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the value of the attribute with the specified name.
     *
     * Parameters:
     * namespaceURI - The name-space URI of the attribute
     * localName - The local name of the attribute
     */
    public String getAttributeValue(String namespaceURI, String localName) {
        if (!(currentEvent == START_ELEMENT || currentEvent == ATTRIBUTE)) {
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        }
        // A null namespaceURI matches any namespace; the first attribute with that local name
        // wins.
        for (Attribute attribute : attributes) {
            if (namespaceURI == null || namespaceURI.equals(attribute.getNamespaceURI())) {
                if (attribute.getLocalPart().equals(localName)) {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /**
     * From javax.xml.stream:
     *
     * returns the character encoding declared on the xml processing instruction
     * returns null if none
     */
    public String getCharacterEncodingScheme() {
        return null;
    }
    
    /**
     * From javax.xml.stream:
     *
     * Return input encoding if known or null if unknown.
     *
     * Returns:
     * the encoding declared in the document or null if unknown,
     * Note: that in progressive parse the encoding is computed and returned from this method independent of the <? xml ... ?> PI.
     */
    public String getEncoding() {
        if (currentEvent != START_DOCUMENT) {
            throw badStartEventUnthrowable(START_DOCUMENT);
        }
        return reader.getEncoding();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the (local) name of the current event. For START_ELEMENT or END_ELEMENT returns the (local) name of the current element. For ENTITY_REFERENCE it returns entity name. The current event must be START_ELEMENT or END_ELEMENT, or
     * ENTITY_REFERENCE
     */
    public String getLocalName() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT && currentEvent != ENTITY_REFERENCE) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT, ENTITY_REFERENCE);
        }
        return reader.getQName().getLocalPart();
    }

    public QName getName() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
        return reader.getQName();
    }

    public String getNamespaceURI() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
        return reader.getQName().getNamespaceURI();
    }

    /**
     * From javax.xml.stream:
     *
     * Return the data section of a processing instruction The current event must be PROCESSING_INSTRUCTION
     */
    public String getPIData() {
        if (currentEvent != PROCESSING_INSTRUCTION) {
            throw badStartEventUnthrowable(PROCESSING_INSTRUCTION);
        }
        return reader.getValue();
    }

    /**
     * From javax.xml.stream:
     *
     * Get the target of a processing instruction The current event must be PROCESSING_INSTRUCTION
     */
    public String getPITarget() {
        if (currentEvent != PROCESSING_INSTRUCTION) {
            throw badStartEventUnthrowable(PROCESSING_INSTRUCTION);
        }
        return reader.getQName().getLocalPart();
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the prefix of the current event or null if the event does not have a prefix
     */
    public String getPrefix() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
        return reader.getQName().getPrefix();
    }

    public Object getProperty(String name) throws IllegalArgumentException {
        throw new UnsupportedOperationException();

    }

    public String getText() {
        switch (currentEvent) {
            case CHARACTERS:
            case COMMENT:
            case SPACE:
            case CDATA: {
                return reader.getValue();
            }
            default: {
                throw badStartEventUnthrowable(CHARACTERS, COMMENT, CDATA, SPACE);
            }
        }
    }

    public char[] getTextCharacters() {
        switch (currentEvent) {
            case CHARACTERS:
            case SPACE:
            case CDATA: {
                return reader.getValue().toCharArray();
            }
            default: {
                throw badStartEventUnthrowable(CHARACTERS, CDATA, SPACE);
            }
        }
    }

    public boolean hasNext() throws XMLStreamException {
        return !closed && currentEvent != END_DOCUMENT;
    }

    /**
     * From javax.xml.stream:
     *
     * Returns the standalone status declared in the xml processing instruction.
     *
     * This method returns true if the standalone="yes" was specified and false in all other cases.
     *
     * From the Original Infoset spec:
     * A standalone document declaration value of no indicates that the XML processor must acquire the information of external markup declarations (the "external subset" of the DTD)or external entities referenced from the document in order to
     * ensure that the infoset of the document is as defined in this specification. Note, however, that for a document to be truly standalone, other entities referenced from it (except amp, lt, gt, apos, quot), and other attributes with non-default
     * values, declared in the external subset or parameter entities, must all be declared in the internal subset. Examples of such declarations are the declaration of a parameter entity that is then used in declaring an internal-subset entity or
     * attribute, and the declaration of an entity that is then used for an internal-subset attribute of type ENTITY with a default value.
     */
    public boolean isStandalone() {
        if (currentEvent != START_DOCUMENT) {
            throw badStartEventUnthrowable(START_DOCUMENT);
        }
        // NOTE: Infoset assumes a document is standalone if the <?xml?> pi is missing standalone="no"
        String standalone = reader.getStandalone();
        return standalone == null || "yes".equals(standalone);
    }

    /**
     * From javax.xml.stream:
     *
     * Return true if the current event is white space, false otherwise
     */
    public boolean isWhiteSpace() {
        // Only CHARACTERS and SPACE can be whitespace here; CDATA and other events always report
        // false.
        if (currentEvent == CHARACTERS || currentEvent == SPACE) {
            return StringTools.onlyWhites(getText());
        }
        return false;
    }

    //
    // Namespace lookup
    //

    public String getNamespaceURI(String prefix) {
        return namespaceTable.getNamespaceForPrefix(prefix);
    }

    //
    // Code related to the Namespace interface, but also used
    // for start elements and end elements.
    //
    
    /**
     * Returns the namespace URI for the current START_ELEMENT
     * or END_ELEMENT, by the index.
     */
    public String getNamespaceURI(int index) {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
        // Indexed lookups rebuild the binding list on each call; indices follow that list's order.
        List<?> allNamespaces = namespaceTable.getAllCurrentNamespacesList(false);
        NamespaceTable.NamespaceBinding nsBinding = (NamespaceTable.NamespaceBinding) allNamespaces.get(index);
        return nsBinding.getURI();
    }

    public int getNamespaceCount() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
        return namespaceTable.getAllCurrentNamespacesList(false).size();
    }

    public String getNamespacePrefix(int index) {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
        List<?> allNamespaces = namespaceTable.getAllCurrentNamespacesList(false);
        NamespaceTable.NamespaceBinding nsBinding = (NamespaceTable.NamespaceBinding) allNamespaces.get(index);
        // The default namespace has no prefix.
        return "".equals(nsBinding.getPrefix()) ? null : nsBinding.getPrefix();
    }

    public NamespaceContext getNamespaceContext() {
        return namespaceTable;
    }

    //
    // Classes
    //
    
    /**
     * Holder for attributes of the current element. There is
     * one instance of this class per attribute.
     */
    static class Attribute extends QName {

        private static final long serialVersionUID = 1L;

        //
        // Fields
        //

        /** The attribute value. */
        String value;

        /** The attribute type. */
        String type;

        //
        // Constructors
        //

        public Attribute(String namespaceURI, String localPart, String prefix, String value, String type) {
            super(namespaceURI, localPart, prefix);
            this.value = value;
            this.type = type;
        }

        //
        // Attribute methods
        //

        public String getValue() {
            return value;
        }

        public String getType() {
            return type;
        }

    } // class Attribute

} // class InfosetStreamReader
