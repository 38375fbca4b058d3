/*
 * Wraps one SAX handler given at construction and forwards each callback to it unchanged, in the
 * order received. The only events held back are the start and end mappings of the xml prefix, so
 * every other prefix, element, text, whitespace, processing-instruction and entity event reaches
 * the wrapped handler as the producer sent it.
 */
package oracle.xml.xquery.xqjimpl.xqjdbinfrastructure;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Passes the SAX events of an item or a sequence on to the application's handler, without the
 * mappings of the xml prefix, which is bound by definition and must not be reported.
 */
public class OWContentHandler implements ContentHandler
{
    private final ContentHandler m_handler;

    public OWContentHandler(ContentHandler handler)
    {
        m_handler = handler;
    }

    public void setDocumentLocator(Locator locator)
    {
        m_handler.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException
    {
        m_handler.startDocument();
    }

    public void endDocument() throws SAXException
    {
        m_handler.endDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
        // The comparison is exact and case-sensitive, and "xml".equals tolerates a null prefix;
        // the empty prefix of a default namespace still passes through.
        if (!"xml".equals(prefix))
            m_handler.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException
    {
        // Uses the same test as startPrefixMapping, so each forwarded start mapping is matched by
        // a forwarded end mapping.
        if (!"xml".equals(prefix))
            m_handler.endPrefixMapping(prefix);
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
    {
        m_handler.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        m_handler.endElement(uri, localName, qName);
    }

    public void characters(char[] ch, int start, int length) throws SAXException
    {
        m_handler.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
    {
        m_handler.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
        m_handler.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException
    {
        m_handler.skippedEntity(name);
    }
}
