/*
 * Parse errors come out as the JDK parser's SAXException, and a configuration failure is wrapped
 * in one; each parse replaces the document that getDocument returns.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for the DOM parser of the outside XML parser library, on the JDK's namespace aware
 * DOM parser. Without preserved whitespace, whitespace-only text nodes are dropped.
 */
public class DOMParser {

    private boolean m_preserveWhitespace = true;
    private XMLDocument m_document;

    public DOMParser() {
    }

    public void setPreserveWhitespace(boolean preserve) {
        m_preserveWhitespace = preserve;
    }

    public void parse(Reader in) throws SAXException, IOException {
        parse(new InputSource(in));
    }

    public void parse(InputSource in) throws SAXException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            if (!m_preserveWhitespace) {
                dropWhitespace(doc);
            }
            m_document = (XMLDocument) DomProxies.wrap(doc);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /** The document of the last parse. */
    public XMLDocument getDocument() {
        return m_document;
    }

    private static void dropWhitespace(Node node) {
        Node child = node.getFirstChild();
        while (child != null) {
            Node next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0) {
                node.removeChild(child);
            } else {
                dropWhitespace(child);
            }
            child = next;
        }
    }
}
