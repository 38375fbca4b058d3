package oracle.xml.binxml;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.parser.v2.TypedAttributes;
import oracle.xml.scalable.InfosetReader;

import org.xml.sax.helpers.AttributesImpl;

/**
 * Stand-in for the decoder of the outside binary XML library: reads the encoded document (XML
 * text here) as an InfosetReader.
 */
public class BinXMLDecoder {

    private static final class Attributes extends AttributesImpl implements TypedAttributes {
    }

    private final InputStream m_in;

    BinXMLDecoder(InputStream in) {
        m_in = in;
    }

    public InfosetReader getReader() throws BinXMLException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
            factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            final XMLStreamReader xsr = factory.createXMLStreamReader(m_in);
            return new InfosetReader() {
                private boolean m_started;

                public void next() throws XMLStreamException {
                    if (!m_started) {
                        m_started = true;
                    }
                    else {
                        xsr.next();
                    }
                }

                public int getEventType() {
                    return xsr.getEventType();
                }

                public QName getQName() {
                    if (xsr.getEventType() == XMLStreamReader.PROCESSING_INSTRUCTION) {
                        return new QName(xsr.getPITarget());
                    }
                    return xsr.getName();
                }

                public String getValue() {
                    if (xsr.getEventType() == XMLStreamReader.PROCESSING_INSTRUCTION) {
                        return xsr.getPIData();
                    }
                    return xsr.getText();
                }

                public TypedAttributes getAttributes() {
                    Attributes atts = new Attributes();
                    for (int i = 0; i < xsr.getNamespaceCount(); i++) {
                        String prefix = xsr.getNamespacePrefix(i);
                        boolean dflt = prefix == null || prefix.length() == 0;
                        atts.addAttribute(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                                          dflt ? XMLConstants.XMLNS_ATTRIBUTE : prefix,
                                          dflt ? XMLConstants.XMLNS_ATTRIBUTE
                                               : XMLConstants.XMLNS_ATTRIBUTE + ":" + prefix,
                                          "CDATA", xsr.getNamespaceURI(i));
                    }
                    for (int i = 0; i < xsr.getAttributeCount(); i++) {
                        QName name = xsr.getAttributeName(i);
                        String prefix = name.getPrefix();
                        String uri = name.getNamespaceURI();
                        atts.addAttribute(uri == null ? "" : uri, name.getLocalPart(),
                                          prefix == null || prefix.length() == 0
                                              ? name.getLocalPart() : prefix + ":" + name.getLocalPart(),
                                          xsr.getAttributeType(i), xsr.getAttributeValue(i));
                    }
                    return atts;
                }

                public String getEncoding() {
                    return xsr.getEncoding();
                }

                public String getStandalone() {
                    if (!xsr.standaloneSet()) {
                        return null;
                    }
                    return xsr.isStandalone() ? "yes" : "no";
                }

                public void close() throws XMLStreamException {
                    xsr.close();
                }
            };
        }
        catch (XMLStreamException e) {
            throw new BinXMLException(e.getMessage(), e);
        }
    }
}
