package oracle.xml.xquery.adapter.sax;

import javax.xml.XMLConstants;

import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.parsers.ParserFactory;
import oracle.xml.xquery.storeimpl.adv.AdvSource;
import oracle.xml.xquery.tokens.BasicTokenFactory;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.StringTools;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * Turns the SAX events of a parse into tokens for a token handler. Character events are joined
 * into one text token; whitespace-only text is kept as the retain flags say (ignorable
 * whitespace is the insignificant kind); comments (outside the DTD) only when kept; xmlns
 * attributes never become attributes, the prefix mappings of an element become its aux
 * namespaces when namespaces are kept.
 */
public class SAXAdaptor implements ContentHandler, LexicalHandler
{
    private static final String NAMESPACES_FEATURE = "http://xml.org/sax/features/namespaces";

    private final TokenFactory m_tf = BasicTokenFactory.INSTANCE;
    private final AdvSource.AdvTokenHandler m_handler;
    private final String m_uri;
    private final boolean m_retainSignificantWS;
    private final boolean m_retainInsignificantWS;
    private final boolean m_retainComments;
    private final boolean m_retainNS;

    private final StringBuilder m_chars = new StringBuilder();
    /** The pending characters were all reported as ignorable whitespace. */
    private boolean m_ignorable = true;
    /**
     * Prefix mappings reported since the last startElement; SAX sends them before the element they
     * belong to.
     */
    private NamespaceContext m_pendingNamespaces;
    /** The namespaces in scope (an element's bindings are all it has in scope), those of the open ancestors. */
    private NamespaceContext m_scope;
    /**
     * The scope of each open ancestor, pushed at startElement and restored at endElement.
     */
    private final java.util.List<NamespaceContext> m_scopes = new java.util.ArrayList<NamespaceContext>();
    private boolean m_inDTD;

    public SAXAdaptor(AdvSource.AdvTokenHandler handler, String uri,
                      boolean retainSignificantWS, boolean retainInsignificantWS,
                      boolean retainComments, boolean retainNS)
    {
        m_handler = handler;
        m_uri = uri;
        m_retainSignificantWS = retainSignificantWS;
        m_retainInsignificantWS = retainInsignificantWS;
        m_retainComments = retainComments;
        m_retainNS = retainNS;
    }

    /**
     * Makes the reader report namespaces (local names and URIs), which the tokens need.
     */
    public static void validateXMLReader(XMLReader reader) throws SAXException
    {
        // Set only when it is off, so a reader that already has it on is never asked to change the
        // feature.
        if (!reader.getFeature(NAMESPACES_FEATURE)) {
            reader.setFeature(NAMESPACES_FEATURE, true);
        }
    }

    private void add(Token t) throws SAXException
    {
        try {
            m_handler.add(t);
        }
        catch (XQueryException e) {
            throw new SAXException(e);
        }
    }

    /** Sends the pending characters as a text token, unless whitespace the flags drop. */
    private void flushText() throws SAXException
    {
        if (m_chars.length() == 0) {
            return;
        }
        String text = m_chars.toString();
        // The buffer and the flag are reset before the whitespace test, so a dropped run leaves
        // nothing behind for the next one.
        m_chars.setLength(0);
        boolean ignorable = m_ignorable;
        m_ignorable = true;
        if (StringTools.onlyWhites(text)) {
            // A run counts as ignorable only if every piece came from ignorableWhitespace; a
            // single characters event makes the whole run significant.
            if (ignorable ? !m_retainInsignificantWS : !m_retainSignificantWS) {
                return;
            }
        }
        add(m_tf.createText(text));
    }

    private QNameToken name(String uri, String localName, String qName)
    {
        // qName may be null or empty when the reader does not report prefixed names; colon is then
        // -1 and the prefix is null.
        int colon = qName == null ? -1 : qName.indexOf(':');
        if (localName == null || localName.length() == 0) {
            // Readers without namespace processing give an empty local name, so the part of qName
            // after the colon is used instead.
            localName = colon < 0 ? qName : qName.substring(colon + 1);
        }
        return m_tf.createQName(localName, uri, colon < 0 ? null : qName.substring(0, colon));
    }

    public void setDocumentLocator(Locator locator)
    {
        // token positions are not tracked
    }

    public void startDocument() throws SAXException
    {
        add(m_tf.createBeginDocument(ParserFactory.createDocumentURITokenSuppressError(m_uri),
                                     ParserFactory.createDocumentURITokenSuppressError(m_uri)));
    }

    public void endDocument() throws SAXException
    {
        flushText();
        add(m_tf.createEndDocument());
    }

    public void startPrefixMapping(String prefix, String uri)
    {
        if (!m_retainNS) {
            return;
        }
        if (m_pendingNamespaces == null) {
            // The parent is the current scope, so the element sees its inherited bindings as well
            // as its new ones.
            m_pendingNamespaces = NamespaceContext.newInstance(m_scope);
        }
        // SAX reports the default namespace with the prefix "", which is stored as null.
        m_pendingNamespaces.addNamespace("".equals(prefix) ? null : prefix, uri);
    }

    public void endPrefixMapping(String prefix)
    {
        // the mapping went out with its element
    }

    public void startElement(String uri, String localName, String qName, Attributes atts)
        throws SAXException
    {
        flushText();
        // Pushed even when the element declares nothing, so every endElement has exactly one scope
        // to pop.
        m_scopes.add(m_scope);
        if (m_pendingNamespaces != null) {
            m_scope = m_pendingNamespaces;
        }
        add(m_tf.createBeginElement(name(uri, localName, qName), XQueryType.UNTYPED.profile(),
                                    m_scope, m_tf.createBoolean(false)));
        // Cleared after the begin token, so mappings for a child start a fresh context.
        m_pendingNamespaces = null;
        for (int i = 0; i < atts.getLength(); i++) {
            String attName = atts.getQName(i);
            // xmlns attributes are left out whatever the reader's prefix settings; their bindings
            // arrive through startPrefixMapping instead.
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(atts.getURI(i))
                || XMLConstants.XMLNS_ATTRIBUTE.equals(attName)
                || attName.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":")) {
                continue;
            }
            String type = atts.getType(i);
            add(m_tf.createBeginAttribute(name(atts.getURI(i), atts.getLocalName(i), attName),
                                          XQueryType.UNTYPEDATOMIC.profile(), null,
                                          type == null || "CDATA".equals(type) ? null : m_tf.createString(type)));
            add(m_tf.createUntypedAtomic(atts.getValue(i)));
            add(m_tf.createEndAttribute());
        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        // Text is flushed before the scope is popped, so it stays inside the element.
        flushText();
        m_scope = m_scopes.remove(m_scopes.size() - 1);
        add(m_tf.createEndElement());
    }

    public void characters(char[] ch, int start, int length)
    {
        m_chars.append(ch, start, length);
        m_ignorable = false;
    }

    public void ignorableWhitespace(char[] ch, int start, int length)
    {
        m_chars.append(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException
    {
        flushText();
        // A null data string becomes "".
        add(m_tf.createPI(m_tf.createQName(target), m_tf.createString(data == null ? "" : data)));
    }

    public void skippedEntity(String name)
    {
        // an entity the parser did not read has no content to give
    }

    public void comment(char[] ch, int start, int length) throws SAXException
    {
        // A dropped comment does not flush the text, so the text on both sides of it joins into
        // one text token.
        if (m_inDTD || !m_retainComments) {
            return;
        }
        flushText();
        add(m_tf.createComment(m_tf.createString(new String(ch, start, length))));
    }

    public void startDTD(String name, String publicId, String systemId)
    {
        m_inDTD = true;
    }

    public void endDTD()
    {
        m_inDTD = false;
    }

    public void startEntity(String name)
    {
        // entity content comes as ordinary events
    }

    public void endEntity(String name)
    {
        // entity content comes as ordinary events
    }

    public void startCDATA()
    {
        // CDATA content comes as characters
    }

    public void endCDATA()
    {
        // CDATA content comes as characters
    }
}
