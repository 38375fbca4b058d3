/*
 * Passes each SAX event on unchanged to a JDK identity TransformerHandler that writes into a
 * DOMResult. getRoot wraps that result's document, and because the XMLDocument registers itself,
 * repeated calls return the same view.
 */
package oracle.xml.parser.v2;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Stand-in for the SAX-to-DOM builder of the outside XML parser library: a content handler that
 * builds an XMLDocument from the events it gets (through the JDK's identity transformer).
 */
public class DocumentBuilder implements ContentHandler {

    private final DOMResult m_result = new DOMResult();
    private final TransformerHandler m_handler;

    public DocumentBuilder() {
        try {
            m_handler = ((SAXTransformerFactory) TransformerFactory.newInstance()).newTransformerHandler();
            m_handler.setResult(m_result);
        } catch (TransformerConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The document built (an XMLDocument), or null before any event. */
    public Node getRoot() {
        Node node = m_result.getNode();
        return node == null ? null : DomProxies.wrap((Document) node);
    }

    public void setDocumentLocator(Locator locator) {
        m_handler.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        m_handler.startDocument();
    }

    public void endDocument() throws SAXException {
        m_handler.endDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        m_handler.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        m_handler.endPrefixMapping(prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
        m_handler.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        m_handler.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        m_handler.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        m_handler.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        m_handler.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        m_handler.skippedEntity(name);
    }
}
