package oracle.xml.binxml;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;

/**
 * Stand-in for the encoder of the outside binary XML library: SAX events in, the encoded document
 * (XML text in UTF-8 here) out. Namespace declarations may come as prefix mappings, as xmlns
 * attributes or both; each is written once.
 */
public class BinXMLEncoder {

    private final OutputStream m_out;

    BinXMLEncoder(OutputStream out) {
        m_out = out;
    }

    public ContentHandler getContentHandler() throws BinXMLException {
        final XMLStreamWriter w;
        try {
            w = XMLOutputFactory.newInstance().createXMLStreamWriter(m_out, "UTF-8");
        }
        catch (XMLStreamException e) {
            throw new BinXMLException(e.getMessage(), e);
        }
        return new Handler(w);
    }

    private static final class Handler implements ContentHandler, LexicalHandler {
        private final XMLStreamWriter m_w;
        private final Map<String, String> m_pending = new LinkedHashMap<String, String>();

        Handler(XMLStreamWriter w) {
            m_w = w;
        }

        private static SAXException fail(XMLStreamException e) {
            return new SAXException(e.getMessage(), e);
        }

        public void setDocumentLocator(Locator locator) {
            // locations are not encoded
        }

        public void startDocument() throws SAXException {
            try {
                m_w.writeStartDocument("UTF-8", "1.0");
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void endDocument() throws SAXException {
            try {
                m_w.writeEndDocument();
                m_w.flush();
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void startPrefixMapping(String prefix, String uri) {
            m_pending.put(prefix == null ? "" : prefix, uri == null ? "" : uri);
        }

        public void endPrefixMapping(String prefix) {
            // the declaration went out with its element
        }

        public void startElement(String uri, String localName, String qName, Attributes atts)
            throws SAXException {
            try {
                int colon = qName == null ? -1 : qName.indexOf(':');
                String prefix = colon < 0 ? "" : qName.substring(0, colon);
                if (localName == null || localName.length() == 0) {
                    localName = colon < 0 ? qName : qName.substring(colon + 1);
                }
                m_w.writeStartElement(prefix, localName, uri == null ? "" : uri);
                for (int i = 0; i < atts.getLength(); i++) {
                    String name = atts.getQName(i);
                    if (XMLConstants.XMLNS_ATTRIBUTE.equals(name)) {
                        m_pending.put("", atts.getValue(i));
                    }
                    else if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":")) {
                        m_pending.put(name.substring(6), atts.getValue(i));
                    }
                }
                for (Map.Entry<String, String> ns : m_pending.entrySet()) {
                    if (ns.getKey().length() == 0) {
                        m_w.writeDefaultNamespace(ns.getValue());
                    }
                    else {
                        m_w.writeNamespace(ns.getKey(), ns.getValue());
                    }
                }
                m_pending.clear();
                for (int i = 0; i < atts.getLength(); i++) {
                    String name = atts.getQName(i);
                    if (XMLConstants.XMLNS_ATTRIBUTE.equals(name)
                        || name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":")) {
                        continue;
                    }
                    int c = name.indexOf(':');
                    String attUri = atts.getURI(i);
                    if (c < 0 || attUri == null || attUri.length() == 0) {
                        m_w.writeAttribute(c < 0 ? name : name.substring(c + 1), atts.getValue(i));
                    }
                    else {
                        m_w.writeAttribute(name.substring(0, c), attUri, name.substring(c + 1), atts.getValue(i));
                    }
                }
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            try {
                m_w.writeEndElement();
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void characters(char[] ch, int start, int length) throws SAXException {
            try {
                m_w.writeCharacters(ch, start, length);
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            characters(ch, start, length);
        }

        public void processingInstruction(String target, String data) throws SAXException {
            try {
                m_w.writeProcessingInstruction(target, data);
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void skippedEntity(String name) {
            // the encoding keeps no entity references
        }

        public void comment(char[] ch, int start, int length) throws SAXException {
            try {
                m_w.writeComment(new String(ch, start, length));
            }
            catch (XMLStreamException e) {
                throw fail(e);
            }
        }

        public void startDTD(String name, String publicId, String systemId) {
            // the encoding keeps no DTD
        }

        public void endDTD() {
            // the encoding keeps no DTD
        }

        public void startEntity(String name) {
            // entity boundaries are not encoded
        }

        public void endEntity(String name) {
            // entity boundaries are not encoded
        }

        public void startCDATA() {
            // CDATA sections are encoded as plain characters
        }

        public void endCDATA() {
            // CDATA sections are encoded as plain characters
        }
    }
}
