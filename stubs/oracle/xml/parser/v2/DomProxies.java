/*
 * Maps each JDK node to one view, cached under KEY in the node's user data, so wrapping a node
 * again returns the same object. A document gets an XMLDocument, which registers itself; any other
 * node gets a proxy. A proxy call unwraps node arguments, moves a node from another document into
 * this one before inserting it, calls the JDK node, and wraps any returned node, node list or
 * attribute map.
 */
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Part of the XML parser library stand-in: gives each JDK DOM node one XMLNode view (a proxy with
 * the node's DOM interface, or the XMLDocument of a document), kept in the node's user data.
 * Calls on a view take views or plain nodes and return views.
 */
final class DomProxies {

    private static final String KEY = "oracle.xml.parser.v2.XMLNode";

    private DomProxies() {
    }

    private static final class Handler implements InvocationHandler {
        final Node m_node;

        Handler(Node node) {
            m_node = node;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            // Equality and hash codes go by view identity, which works because wrap gives each
            // node a single view.
            if (method.getDeclaringClass() == Object.class) {
                if ("equals".equals(name)) {
                    return Boolean.valueOf(proxy == args[0]);
                }
                if ("hashCode".equals(name)) {
                    return Integer.valueOf(System.identityHashCode(proxy));
                }
                return "[XMLNode " + m_node.getNodeName() + "]";
            }
            if (method.getDeclaringClass() == XMLNode.class) {
                if ("reportSAXEvents".equals(name)) {
                    reportSAXEvents(m_node, (ContentHandler) args[0]);
                } else {
                    print(m_node, (Writer) args[0]);
                }
                return null;
            }
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i] instanceof Node) {
                        args[i] = unwrap((Node) args[i]);
                    }
                }
                // as in the outside library, a node of another document may be inserted: it is
                // moved into this node's document first
                if (("appendChild".equals(name) || "insertBefore".equals(name) || "replaceChild".equals(name))
                        && args[0] instanceof Node) {
                    Document owner = m_node.getOwnerDocument();
                    Node child = (Node) args[0];
                    if (owner != null && child.getOwnerDocument() != owner) {
                        Node adopted = owner.adoptNode(child);
                        args[0] = adopted != null ? adopted : owner.importNode(child, true);
                    }
                }
            }
            Object result;
            try {
                result = method.invoke(m_node, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof Node) {
                return wrap((Node) result);
            }
            if (result instanceof NodeList) {
                return wrapList((NodeList) result, null);
            }
            if (result instanceof NamedNodeMap) {
                return wrapMap((NamedNodeMap) result, null);
            }
            return result;
        }
    }

    /** The XMLNode view of n (null for null). */
    static Node wrap(Node n) {
        if (n == null || n instanceof XMLNode) {
            return n;
        }
        Object view = n.getUserData(KEY);
        if (view != null) {
            return (Node) view;
        }
        if (n.getNodeType() == Node.DOCUMENT_NODE) {
            return new XMLDocument((Document) n);
        }
        // Unlike the library's own node classes, such as its element class, a view here is only a
        // proxy for the node's DOM interface plus XMLNode, so it is never an instance of any
        // library node class.
        Node proxy = (Node) Proxy.newProxyInstance(XMLNode.class.getClassLoader(),
                new Class<?>[] { domInterface(n), XMLNode.class }, new Handler(n));
        n.setUserData(KEY, proxy, null);
        return proxy;
    }

    static Node wrap(Node n, XMLDocument document) {
        return wrap(n);
    }

    /** Records doc as the view of its JDK document. */
    static void register(Document jdkDocument, XMLDocument doc) {
        jdkDocument.setUserData(KEY, doc, null);
    }

    /** The JDK node behind a view; other nodes as they are. */
    static Node unwrap(Node n) {
        if (n instanceof XMLDocument) {
            return ((XMLDocument) n).m_doc;
        }
        if (n != null && Proxy.isProxyClass(n.getClass())) {
            InvocationHandler h = Proxy.getInvocationHandler(n);
            if (h instanceof Handler) {
                return ((Handler) h).m_node;
            }
        }
        return n;
    }

    private static Class<?> domInterface(Node n) {
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE: return Element.class;
            case Node.ATTRIBUTE_NODE: return Attr.class;
            case Node.TEXT_NODE: return Text.class;
            case Node.CDATA_SECTION_NODE: return CDATASection.class;
            case Node.COMMENT_NODE: return Comment.class;
            case Node.PROCESSING_INSTRUCTION_NODE: return ProcessingInstruction.class;
            case Node.DOCUMENT_FRAGMENT_NODE: return XMLDocumentFragment.class;
            case Node.DOCUMENT_TYPE_NODE: return DocumentType.class;
            case Node.ENTITY_REFERENCE_NODE: return EntityReference.class;
            case Node.ENTITY_NODE: return Entity.class;
            case Node.NOTATION_NODE: return Notation.class;
            default: return Node.class;
        }
    }

    static NodeList wrapList(final NodeList list, XMLDocument document) {
        return new NodeList() {
            public Node item(int index) {
                return wrap(list.item(index));
            }

            public int getLength() {
                return list.getLength();
            }
        };
    }

    static NamedNodeMap wrapMap(final NamedNodeMap map, XMLDocument document) {
        if (map == null) {
            return null;
        }
        return new NamedNodeMap() {
            public Node getNamedItem(String name) {
                return wrap(map.getNamedItem(name));
            }

            public Node setNamedItem(Node arg) throws DOMException {
                return wrap(map.setNamedItem(unwrap(arg)));
            }

            public Node removeNamedItem(String name) throws DOMException {
                return wrap(map.removeNamedItem(name));
            }

            public Node item(int index) {
                return wrap(map.item(index));
            }

            public int getLength() {
                return map.getLength();
            }

            public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
                return wrap(map.getNamedItemNS(namespaceURI, localName));
            }

            public Node setNamedItemNS(Node arg) throws DOMException {
                return wrap(map.setNamedItemNS(unwrap(arg)));
            }

            public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
                return wrap(map.removeNamedItemNS(namespaceURI, localName));
            }
        };
    }

    /** Writes the JDK node as XML text, without an XML declaration; an attribute as its value. */
    static void print(Node n, Writer out) throws IOException {
        if (n.getNodeType() == Node.ATTRIBUTE_NODE) {
            out.write(n.getNodeValue());
            return;
        }
        Document owner = n.getNodeType() == Node.DOCUMENT_NODE ? (Document) n : n.getOwnerDocument();
        LSSerializer serializer = ((DOMImplementationLS) owner.getImplementation()).createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        out.write(serializer.writeToString(n));
        out.flush();
    }

    /** The subtree of n as SAX events, through the JDK's identity transformer. */
    static void reportSAXEvents(Node n, ContentHandler handler) throws SAXException {
        try {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(n), new SAXResult(handler));
        } catch (TransformerException e) {
            throw new SAXException(e);
        }
    }
}
