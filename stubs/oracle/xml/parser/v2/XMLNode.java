package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Node;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Stand-in for the node class of the outside XML parser library: every node of a document this
 * stand-in builds (XMLDocument, DOMParser, DocumentBuilder) is an XMLNode, on top of its DOM
 * interface; the DOM work is done by the JDK's DOM.
 */
public interface XMLNode extends Node {

    /** Writes the node as XML text (a document without its XML declaration). */
    void print(Writer out) throws IOException;

    /** Reports the node (its subtree) as SAX events to the handler. */
    void reportSAXEvents(ContentHandler handler) throws SAXException;
}
