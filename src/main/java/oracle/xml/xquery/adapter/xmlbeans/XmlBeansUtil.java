package oracle.xml.xquery.adapter.xmlbeans;

import javax.xml.stream.XMLStreamException;

import oracle.xml.xquery.adapter.sax.SAXAdaptor;
import oracle.xml.xquery.adapter.stax.TokenStreamReader;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.storeimpl.adv.AdvSource;
import oracle.xml.xquery.store.DataSourceIdManager;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

import org.apache.xmlbeans.XmlAnySimpleType;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Moves XMLBeans objects into and out of token streams. An XMLBeans object is read as a document
 * (an object that is not a document itself holding the object's element) stored in a tree store;
 * tokens go back to XMLBeans by parsing them through a TokenStreamReader.
 */
public final class XmlBeansUtil
{
    /**
     * The class has no fields, so one shared instance serves every caller.
     */
    private static final XmlBeansUtil INSTANCE = new XmlBeansUtil();

    private XmlBeansUtil()
    {
    }

    public static XmlBeansUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * The tokens of the object as a document.
     */
    public TokenIterator createTokenIterator(XmlObject xobj, boolean reportNamespaces,
                                             boolean reportSignificantWhitespace, boolean reportComments)
        throws XQueryException
    {
        // Each call saves the object into a new store, so separate calls never share tokens.
        return store(xobj, reportNamespaces, reportSignificantWhitespace, reportComments).getIterator();
    }

    /**
     * The object (an XmlObject) as one node: a document object as its document node, any other
     * as its element.
     */
    public NodeToken createToken(Object object, boolean reportNamespaces,
                                 boolean reportWhitespace, boolean reportComments)
        throws XQueryException
    {
        // Anything that is not an XmlObject fails here with a ClassCastException.
        XmlObject xobj = (XmlObject) object;
        AdvSource source = store(xobj, reportNamespaces, reportWhitespace, reportComments);
        // The object is stored as a document, so the first token of the stored stream is taken as
        // the document node.
        Identifier document = ((NodeToken) firstToken(source)).getID();
        // A document object maps to its document node. Any other object was wrapped in a document,
        // so its element child is wanted instead.
        if (xobj.getDomNode().getNodeType() == Node.DOCUMENT_NODE) {
            return source.getNode(document);
        }
        // the element the object stands for, saved as the document's element
        for (Identifier child = source.getFirstChild(document); child != null;
             child = source.getNextSibling(child)) {
            NodeToken node = source.getNode(child);
            // Children that are not elements, such as reported comments or whitespace text, are
            // skipped.
            if (Token.Kind.getEffectiveKind(node) == Token.Kind.BEGIN_ELEMENT) {
                return node;
            }
        }
        // If there is no element child, the document node is returned.
        return source.getNode(document);
    }

    /**
     * The item the (unopened) iterator reads as XMLBeans objects: a node as the object XMLBeans
     * parses from its tokens, an atomic value as a simple value with its lexical form.
     */
    public Object createXmlObjects(TokenIterator item, XmlOptions options) throws XQueryException
    {
        try {
            item.open();
            // Only the first token is peeked, to choose between the atomic and the node path. The
            // iterator is closed again, so it reaches the reader as it came in.
            Token first = item.peekNext();
            item.close();
            // An empty item has a null first token and goes to the parser, not to the atomic
            // branch.
            if (first != null && Token.Kind.isSimple(first.getKind())) {
                XmlAnySimpleType value = XmlAnySimpleType.Factory.newInstance();
                // Only the lexical form is kept; the atomic type of the token is not carried over.
                value.setStringValue(((oracle.xml.xquery.tokens.AtomicToken) first).serialize());
                // Both branches return a one-element array.
                return new Object[] { value };
            }
            TokenStreamReader reader = new TokenStreamReader(item, false);
            XmlObject result = XmlObject.Factory.parse(reader, options);
            reader.close();
            return new Object[] { result };
        }
        catch (XMLStreamException e) {
            // An error raised while reading tokens arrives as the cause of the stream exception.
            // It is unwrapped so the query error surfaces unchanged.
            if (e.getCause() instanceof XQueryException) {
                throw (XQueryException) e.getCause();
            }
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
        }
        catch (XmlException e) {
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
        }
    }

    /**
     * Opens a new iterator over the store, takes one token and closes the iterator again.
     */
    private static Token firstToken(AdvSource source) throws XQueryException
    {
        TokenIterator it = source.getIterator();
        it.open();
        Token t = it.next();
        it.close();
        return t;
    }

    /** Saves the object's SAX events into a new tree store. */
    private static AdvSource store(XmlObject xobj, boolean namespaces, boolean whitespace, boolean comments)
        throws XQueryException
    {
        AdvSource source = new AdvSource(new DataSourceIdManager());
        // The flags are passed in the adaptor's order, which differs from this method's parameter
        // order.
        SAXAdaptor adaptor = new SAXAdaptor(source.getHandler(), xobj.documentProperties().getSourceName(),
                                            whitespace, false, comments, namespaces);
        try {
            // The adaptor serves as both content handler and lexical handler. setSaveOuter makes
            // an object that is not a document also emit its own element, not only that element's
            // contents.
            xobj.save(adaptor, adaptor, new XmlOptions().setSaveOuter());
        }
        catch (SAXException e) {
            // Errors from the store's handler travel inside the SAXException and are unwrapped
            // here.
            if (e.getException() instanceof XQueryException) {
                throw (XQueryException) e.getException();
            }
            throw XQuerySystemException.EXTERNAL_EXCEPTION.create(e);
        }
        return source;
    }
}
