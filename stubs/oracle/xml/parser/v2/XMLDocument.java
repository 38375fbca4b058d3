/*
 * Unlike the library, where XMLDocument is its own DOM implementation built on an XMLNode class,
 * here XMLNode is an interface. Each Document call goes to a JDK document, with node arguments
 * unwrapped and node results wrapped through DomProxies.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Stand-in for the document class of the outside XML parser library: a JDK DOM document whose
 * nodes are all handed out as XMLNode views (see DomProxies); calls go to the JDK document.
 */
public class XMLDocument implements Document, XMLNode {

    final Document m_doc;

    /** A new, empty, namespace aware document. */
    public XMLDocument() {
        this(newJdkDocument());
    }

    /**
     * Registering the document makes DomProxies.wrap return this instance for the JDK document
     * instead of building a second view.
     */
    XMLDocument(Document doc) {
        m_doc = doc;
        DomProxies.register(doc, this);
    }

    private static Document newJdkDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void print(Writer out) throws IOException {
        DomProxies.print(m_doc, out);
    }

    public void reportSAXEvents(ContentHandler handler) throws SAXException {
        DomProxies.reportSAXEvents(m_doc, handler);
    }

    public Node adoptNode(Node a0) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.adoptNode((Node) DomProxies.unwrap(a0)), this);
    }

    public Node appendChild(Node a0) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.appendChild((Node) DomProxies.unwrap(a0)), this);
    }

    public Node cloneNode(boolean a0) {
        return (Node) DomProxies.wrap(m_doc.cloneNode(a0), this);
    }

    public short compareDocumentPosition(Node a0) throws DOMException {
        return m_doc.compareDocumentPosition((Node) DomProxies.unwrap(a0));
    }

    public Attr createAttribute(String a0) throws DOMException {
        return (Attr) DomProxies.wrap(m_doc.createAttribute(a0), this);
    }

    public Attr createAttributeNS(String a0, String a1) throws DOMException {
        return (Attr) DomProxies.wrap(m_doc.createAttributeNS(a0, a1), this);
    }

    public CDATASection createCDATASection(String a0) throws DOMException {
        return (CDATASection) DomProxies.wrap(m_doc.createCDATASection(a0), this);
    }

    public Comment createComment(String a0) {
        return (Comment) DomProxies.wrap(m_doc.createComment(a0), this);
    }

    public DocumentFragment createDocumentFragment() {
        return (DocumentFragment) DomProxies.wrap(m_doc.createDocumentFragment(), this);
    }

    public Element createElement(String a0) throws DOMException {
        return (Element) DomProxies.wrap(m_doc.createElement(a0), this);
    }

    public Element createElementNS(String a0, String a1) throws DOMException {
        return (Element) DomProxies.wrap(m_doc.createElementNS(a0, a1), this);
    }

    public EntityReference createEntityReference(String a0) throws DOMException {
        return (EntityReference) DomProxies.wrap(m_doc.createEntityReference(a0), this);
    }

    public ProcessingInstruction createProcessingInstruction(String a0, String a1) throws DOMException {
        return (ProcessingInstruction) DomProxies.wrap(m_doc.createProcessingInstruction(a0, a1), this);
    }

    public Text createTextNode(String a0) {
        return (Text) DomProxies.wrap(m_doc.createTextNode(a0), this);
    }

    public NamedNodeMap getAttributes() {
        return DomProxies.wrapMap(m_doc.getAttributes(), this);
    }

    public String getBaseURI() {
        return m_doc.getBaseURI();
    }

    public NodeList getChildNodes() {
        return DomProxies.wrapList(m_doc.getChildNodes(), this);
    }

    public DocumentType getDoctype() {
        return (DocumentType) DomProxies.wrap(m_doc.getDoctype(), this);
    }

    public Element getDocumentElement() {
        return (Element) DomProxies.wrap(m_doc.getDocumentElement(), this);
    }

    public String getDocumentURI() {
        return m_doc.getDocumentURI();
    }

    public DOMConfiguration getDomConfig() {
        return m_doc.getDomConfig();
    }

    public Element getElementById(String a0) {
        return (Element) DomProxies.wrap(m_doc.getElementById(a0), this);
    }

    public NodeList getElementsByTagName(String a0) {
        return DomProxies.wrapList(m_doc.getElementsByTagName(a0), this);
    }

    public NodeList getElementsByTagNameNS(String a0, String a1) {
        return DomProxies.wrapList(m_doc.getElementsByTagNameNS(a0, a1), this);
    }

    public Object getFeature(String a0, String a1) {
        return m_doc.getFeature(a0, a1);
    }

    public Node getFirstChild() {
        return (Node) DomProxies.wrap(m_doc.getFirstChild(), this);
    }

    public DOMImplementation getImplementation() {
        return m_doc.getImplementation();
    }

    public String getInputEncoding() {
        return m_doc.getInputEncoding();
    }

    public Node getLastChild() {
        return (Node) DomProxies.wrap(m_doc.getLastChild(), this);
    }

    public String getLocalName() {
        return m_doc.getLocalName();
    }

    public String getNamespaceURI() {
        return m_doc.getNamespaceURI();
    }

    public Node getNextSibling() {
        return (Node) DomProxies.wrap(m_doc.getNextSibling(), this);
    }

    public String getNodeName() {
        return m_doc.getNodeName();
    }

    public short getNodeType() {
        return m_doc.getNodeType();
    }

    public String getNodeValue() throws DOMException {
        return m_doc.getNodeValue();
    }

    public Document getOwnerDocument() {
        return (Document) DomProxies.wrap(m_doc.getOwnerDocument(), this);
    }

    public Node getParentNode() {
        return (Node) DomProxies.wrap(m_doc.getParentNode(), this);
    }

    public String getPrefix() {
        return m_doc.getPrefix();
    }

    public Node getPreviousSibling() {
        return (Node) DomProxies.wrap(m_doc.getPreviousSibling(), this);
    }

    public boolean getStrictErrorChecking() {
        return m_doc.getStrictErrorChecking();
    }

    public String getTextContent() throws DOMException {
        return m_doc.getTextContent();
    }

    public Object getUserData(String a0) {
        return m_doc.getUserData(a0);
    }

    public String getXmlEncoding() {
        return m_doc.getXmlEncoding();
    }

    public boolean getXmlStandalone() {
        return m_doc.getXmlStandalone();
    }

    public String getXmlVersion() {
        return m_doc.getXmlVersion();
    }

    public boolean hasAttributes() {
        return m_doc.hasAttributes();
    }

    public boolean hasChildNodes() {
        return m_doc.hasChildNodes();
    }

    public Node importNode(Node a0, boolean a1) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.importNode((Node) DomProxies.unwrap(a0), a1), this);
    }

    public Node insertBefore(Node a0, Node a1) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.insertBefore((Node) DomProxies.unwrap(a0), (Node) DomProxies.unwrap(a1)), this);
    }

    public boolean isDefaultNamespace(String a0) {
        return m_doc.isDefaultNamespace(a0);
    }

    public boolean isEqualNode(Node a0) {
        return m_doc.isEqualNode((Node) DomProxies.unwrap(a0));
    }

    public boolean isSameNode(Node a0) {
        return m_doc.isSameNode((Node) DomProxies.unwrap(a0));
    }

    public boolean isSupported(String a0, String a1) {
        return m_doc.isSupported(a0, a1);
    }

    public String lookupNamespaceURI(String a0) {
        return m_doc.lookupNamespaceURI(a0);
    }

    public String lookupPrefix(String a0) {
        return m_doc.lookupPrefix(a0);
    }

    public void normalize() {
        m_doc.normalize();
    }

    public void normalizeDocument() {
        m_doc.normalizeDocument();
    }

    public Node removeChild(Node a0) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.removeChild((Node) DomProxies.unwrap(a0)), this);
    }

    public Node renameNode(Node a0, String a1, String a2) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.renameNode((Node) DomProxies.unwrap(a0), a1, a2), this);
    }

    public Node replaceChild(Node a0, Node a1) throws DOMException {
        return (Node) DomProxies.wrap(m_doc.replaceChild((Node) DomProxies.unwrap(a0), (Node) DomProxies.unwrap(a1)), this);
    }

    public void setDocumentURI(String a0) {
        m_doc.setDocumentURI(a0);
    }

    public void setNodeValue(String a0) throws DOMException {
        m_doc.setNodeValue(a0);
    }

    public void setPrefix(String a0) throws DOMException {
        m_doc.setPrefix(a0);
    }

    public void setStrictErrorChecking(boolean a0) {
        m_doc.setStrictErrorChecking(a0);
    }

    public void setTextContent(String a0) throws DOMException {
        m_doc.setTextContent(a0);
    }

    public Object setUserData(String a0, Object a1, UserDataHandler a2) {
        return m_doc.setUserData(a0, a1, a2);
    }

    public void setXmlStandalone(boolean a0) throws DOMException {
        m_doc.setXmlStandalone(a0);
    }

    public void setXmlVersion(String a0) throws DOMException {
        m_doc.setXmlVersion(a0);
    }

}
