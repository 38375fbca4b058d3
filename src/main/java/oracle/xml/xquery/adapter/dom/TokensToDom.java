package oracle.xml.xquery.adapter.dom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public final class TokensToDom
{
  /**
   * True if in-scope namespaces are to be written as attributes.
   */
  private static final boolean WRITE_INSCOPE_NS_AS_ATTRS =
      Boolean.getBoolean("oracle.xml.xquery.adapter.dom.TokensToDom.WRITE_INSCOPE_NS_AS_ATTRS");


  /**
   * A pass-through XMLStreamReader.
   */
  TokenStreamReader reader;


  /**
   * The static context, if any.
   */
  final Context staticContext;


  /**
   * Whether this instance tries to achieve node identity.
   */
  final boolean passThrough;


  /**
   * Iterates over items by sharing a pass through XMLStreamReader.
   */
  final ItemIterator itemIter;


  /**
   * Keeps track of the current DOM tree being built.
   */
  UnsyncStack<Node> currentNode;


  /**
   * Buffers the document content.
   */
  List<Node> tempDocContent;


  /**
   * Builds a new DOM Document for each converted item.
   */
  DocumentBuilder builder;


  /**
   * A converter from token streams to DOM.
   */
  public TokensToDom(Context c, boolean passThrough)
  {
    this.staticContext = c;
    this.passThrough = passThrough;
    currentNode = new UnsyncStack<Node>();
    itemIter = new ItemIterator();
  }


  /**
   * A converter from token streams to DOM.
   */
  public TokensToDom(boolean passThrough)
  {
    this(null,passThrough);
  }
  


  /**
   * Converts a token iterator to DOM tree.
   */
  public List<Node> convertItems(TokenIterator it, Document doc) throws XQueryException
  {
    List<Node> nodes = new ArrayList<Node>();
    it.open();
    while(it.hasNext()) {
      Node n  = convertNextItem(it, doc);
      nodes.add(n); 
    } 
    it.close();
    return nodes;
  }


  /**
   * Converts a closed token iterator to DOM tree.  The iterator should be closed 
   * after the item is converted to DOM.
   */
  public Node convertClosedItem(TokenIterator it) throws XQueryException
  {
    it.open();
    final Node n = convertNextItem(it);
    it.close();
    return n;
  }


  /**
   * Converts the next item from the token iterator open for item iteration to DOM tree.
   */
  public Node convertNextItem(TokenIterator it) throws XQueryException
  {
    return convertNextItem(it, null);
  }


  /**
   * Converts the next item from the token iterator open for item iteration to DOM tree.
   */
  public Node convertNextItem(TokenIterator it, Document doc) throws XQueryException
  {
    try {
      return convertNextItemInternal(it, doc);
    }
    catch (XMLStreamException e) {
      final Throwable t = e.getCause();
      if (t instanceof XQueryException) {
        throw (XQueryException)t;
      }
      throw new IllegalStateException(e);
    }
    catch (TokenStreamReader.TokenStreamUndeclaredThrowableException e) {
      throw (XQueryException)e.getCause();
    }
  }
  


  private Node convertNextItemInternal(TokenIterator it, Document doc) throws XQueryException, XMLStreamException
  {
    // Pass-through mode returns the existing DOM node instead of building a copy, but only when
    // the token's identifier maps to exactly one node (first == last); otherwise it falls through
    // to a normal conversion.
    if (passThrough) {
      // Obtain the next DOM node, if it is the only node associated with this token.
      Token tok = it.peekNext();
      if (tok != null && Token.Kind.isNode(tok.getKind())) {
        short kind = tok.getKind();
        Identifier id = ((NodeToken)tok).getID();
        if (id instanceof DomNodeIdentifier) {
          final DomNodeIdentifier domID = (DomNodeIdentifier)id;
          final Node node = domID.getFirstNode();
          if (node == domID.getLastNode()) {
            // A begin token opens a whole subtree, so the entire item must be skipped; a non-begin
            // node token is a single token and one next() consumes it.
            if (Kind_isBegin(kind)) {
              // Skip the whole item.
              it.skipItems(1);
            }
            else {
              it.next();
            }
            return node;
          }
        }
      }
    }
    
    // The reader state is shared across calls: rebinding the item iterator and clearing the stack
    // discard whatever an earlier conversion left behind.
    this.itemIter.bind(it);
    this.currentNode.clear();
    if (this.reader == null) {
      reader = new TokenStreamReader(true);
    }
    reader.init(this.itemIter);
    // With no caller-supplied document, each item gets a fresh Document. The builder is created
    // lazily and needs a non-null static context, so the one-argument constructor only works when
    // a document is passed or pass-through always returns early.
    if (doc == null) {
      if (this.builder == null) {
        this.builder = staticContext.getDomFactory().createDocumentBuilder();
      }
      doc = builder.newDocument();
    }

    int event = reader.getEventType();

    while (true) {
      // Depth is read before the event is handled. A top-level node (depth 0) is returned as the
      // whole item rather than being attached to a parent.
      final int depth = reader.getDepth();
      switch (event) {
        case XMLStreamReader.START_ELEMENT:
          Element e = createElement(doc);          
          addNode(e);
          this.currentNode.push(e);
          break;
        // An attribute item is standalone and finishes the item immediately; its single attribute
        // is read at index 0.
        case XMLStreamReader.ATTRIBUTE:  // produced only for attribute token items.
          Attr a = doc.createAttributeNS(reader.getAttributeNamespace(0),getQName(reader.getAttributePrefix(0),reader.getAttributeLocalName(0)));
          a.setTextContent(reader.getAttributeValue(0));
          return result(a);
        case XMLStreamReader.END_ELEMENT:
          // Every START_ELEMENT pushed one element, so this pop returns the element just closed.
          // At depth 0 that element is the root of the item.
          Node top = currentNode.pop();
          if (depth == 0) {
            return result(top);
          }
          break;
        case XMLStreamReader.PROCESSING_INSTRUCTION:
          ProcessingInstruction pi =  doc.createProcessingInstruction(reader.getPITarget(),reader.getPIData());
          if (depth == 0) {
            return result(pi);
          }
          addNode(pi);
          break;
        case XMLStreamReader.CHARACTERS:
          Text t = doc.createTextNode(reader.getText());
          if (depth == 0) {
            return result(t);
          }
          addNode(t);
          break;
        case XMLStreamReader.COMMENT:
          Comment c = doc.createComment(reader.getText());
          if (depth == 0) {
            return result(c);
          }
          addNode(c);
          break;
        case XMLStreamReader.START_DOCUMENT:
          // Inside a document, the top-level children are buffered here and not appended straight
          // away, because whether they go under a Document or a DocumentFragment is only known at
          // END_DOCUMENT.
          this.tempDocContent = new ArrayList<Node>();
          break;
        case XMLStreamReader.END_DOCUMENT:
          Node n = null;
          // A DOM Document accepts only comments, PIs and at most one element as children. Any
          // other content, such as two elements or top-level text, is placed in a fragment instead
          // so appendChild does not fail.
          if (docContentIsWellFormed()) {
            n = doc;
          }
          else {
            n = doc.createDocumentFragment();
          }
          for (Node tempChild : tempDocContent) {
            n.appendChild(tempChild);
          }
          tempDocContent = null;
          return result(n);
        default:
          throw new IllegalStateException();
      }
      // The loop is expected to return on a depth-0 node or END_DOCUMENT; running out of events
      // before that means the token stream was malformed.
      if (!reader.hasNext()) {
        throw new IllegalStateException();  // should return above when depth==0 
      }
      event = reader.next();  // throws XMLStreamException
    } 
  }


  private static boolean Kind_isBegin(short kind)
  {
    return Token.Kind.isBegin(kind);
  }


  /**
   * Closes the reader and drains the rest of the current item, so the underlying token iterator is
   * left positioned at the start of the next item.
   */
  private Node result(Node n) throws XMLStreamException, XQueryException
  {
    this.reader.close();
    this.itemIter.exhaust();
    return n;
  }


  /**
   * Returns true if and only if the document content comprises zero or more PIs
   * and comments and zero or one element.
   */
  private boolean docContentIsWellFormed()
  {
    boolean metElement = false;
    for (Iterator<Node> i = tempDocContent.iterator();  i.hasNext();  ) {
      final Node n = i.next();
      switch (n.getNodeType()) {
        case Node.PROCESSING_INSTRUCTION_NODE:
        case Node.COMMENT_NODE:
          break;
        case Node.ELEMENT_NODE:
        if (metElement) {
          return false;
        } else {
          metElement = true;
        }
        break;
        default:
          return false;
      }
    }
    return true;
  }

  private Element createElement(Document doc) {
    String prefix = reader.getPrefix();
    String localname = reader.getLocalName();
    Element e = doc.createElementNS(reader.getNamespaceURI(), getQName(prefix, localname));
    // Namespace declarations are copied as xmlns attributes only when the system property is set;
    // otherwise the DOM carries only the element and attribute namespace URIs.
    if (WRITE_INSCOPE_NS_AS_ATTRS) {
      for (int i = 0, c = reader.getNamespaceCount(); i < c; ++i) {
        String uri = reader.getNamespaceURI(i);
        String pre = reader.getNamespacePrefix(i);
        // A null prefix marks the default namespace, which is written as a plain xmlns attribute.
        if (pre == null) {
          e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", uri);
        } else {
          e.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + pre, uri);
        }
      }
    }
    for (int i = 0, c = reader.getAttributeCount(); i < c; ++i) {
      String uri = reader.getAttributeNamespace(i);
      String pre = reader.getAttributePrefix(i);
      String loc = reader.getAttributeLocalName(i);
      String val = reader.getAttributeValue(i);
      e.setAttributeNS(uri, getQName(pre, loc), val);
    }
    return e;
  }

  private String getQName(String prefix, String localname) {
    // Only the empty string means "no prefix"; a null prefix would yield "null:name".
    return "".equals(prefix)? localname : (prefix + ":" + localname);
  }


  /**
   * Depth 1 inside a document means a top-level document child, which is buffered. Deeper nodes go
   * under the element on top of the stack. At depth 0 nothing is attached, because the caller
   * returns that node itself.
   */
  private void addNode(Node n)
  {
    final int depth = reader.getDepth();
    if (depth == 1 && this.tempDocContent != null) {
      tempDocContent.add(n);
    }
    else if (depth > 0) {
      this.currentNode.peek().appendChild(n);
    }
  }

}
