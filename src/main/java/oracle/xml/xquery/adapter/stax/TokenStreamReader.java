package oracle.xml.xquery.adapter.stax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import oracle.xml.xquery.adapter.beabinxml.util.NamespaceTable;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginAttributeToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.CommentToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.NamespaceBinding;
import oracle.xml.xquery.tokens.NamespaceBindings;
import oracle.xml.xquery.tokens.PIToken;
import oracle.xml.xquery.tokens.QualifiedName;
import oracle.xml.xquery.tokens.StringToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.StringTools;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Reads a token stream as an XMLStreamReader. Full node tokens are read through their sources,
 * the attributes of an element are gathered at its START_ELEMENT, atomic values read as
 * characters, and the namespace declarations of an element are those its name, its attributes
 * and its aux namespaces need beyond the ones in scope.
 *
 * In document mode (passThrough false) the reader opens the iterator and closes it on close, and
 * a stream that does not start with a document is read as if it sat in one, so the events always
 * run from START_DOCUMENT to END_DOCUMENT. In pass-through mode the caller owns the (open)
 * iterator and the events are those of its tokens alone: an element item starts at
 * START_ELEMENT, an attribute item is one ATTRIBUTE event.
 */
public class TokenStreamReader extends AbstractStreamReader {

    /**
     * Carries an XQueryException out of a reader method that declares none.
     */
    public static class TokenStreamUndeclaredThrowableException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public TokenStreamUndeclaredThrowableException(XQueryException cause) {
            super(cause);
        }
    }

    /** An attribute of the current START_ELEMENT (or ATTRIBUTE) event. */
    static final class Attribute extends QName {
        private static final long serialVersionUID = 1L;
        /**
         * The attribute's value after all its value tokens are joined.
         */
        final String value;
        final String type;

        Attribute(String uri, String local, String prefix, String value, String type) {
            // QName rejects a null prefix; a missing URI or prefix is stored as "" either way.
            super(uri == null ? "" : uri, local, prefix == null ? "" : prefix);
            this.value = value;
            this.type = type;
        }
    }

    private final boolean m_passThrough;

    /** The iterators read from: the stream, then the sources of full nodes being read. */
    private final List<TokenIterator> m_sources = new ArrayList<TokenIterator>();
    /**
     * The stream itself, also at index 0 of m_sources.
     */
    private TokenIterator m_iter;

    private boolean m_closed;
    /** Document mode: a START_DOCUMENT was made up and its END_DOCUMENT is still due. */
    private boolean m_impliedDocument;
    private boolean m_atEnd;

    /** Open documents and elements after the current event. */
    private int m_level;
    /**
     * The depth reported for the current event, taken from m_level as the event was read.
     */
    private int m_depth;

    private QName m_name;
    private String m_text;
    private String m_piTarget;
    private final List<Attribute> m_attributes = new ArrayList<Attribute>();

    private final NamespaceTable m_namespaces = new NamespaceTable();
    /**
     * The declarations of each open element, restored at END_ELEMENT so it reports the same ones
     * as its START_ELEMENT.
     */
    private final List<List<NamespaceTable.NamespaceBinding>> m_declared =
        new ArrayList<List<NamespaceTable.NamespaceBinding>>();
    /**
     * The names of the open elements, restored for their END_ELEMENT events.
     */
    private final List<QName> m_openNames = new ArrayList<QName>();
    private List<NamespaceTable.NamespaceBinding> m_currentDeclared = Collections.emptyList();

    public TokenStreamReader(boolean passThrough) {
        m_passThrough = passThrough;
        // Without an iterator the reader counts as closed, so hasNext is false until init.
        m_closed = true;
    }

    public TokenStreamReader(TokenIterator iter) throws XMLStreamException {
        this(iter, false);
    }

    public TokenStreamReader(TokenIterator iter, boolean passThrough) throws XMLStreamException {
        this(passThrough);
        init(iter);
    }

    /**
     * Starts reading iter, positioned at its first event.
     */
    public void init(TokenIterator iter) throws XMLStreamException {
        m_iter = iter;
        m_sources.clear();
        m_sources.add(iter);
        m_closed = false;
        m_impliedDocument = false;
        m_atEnd = false;
        m_level = 0;
        m_depth = 0;
        m_namespaces.reset();
        // An outer scope that every element scope sits under.
        m_namespaces.openScope();
        m_declared.clear();
        m_openNames.clear();
        currentEvent = NO_EVENT;
        try {
            if (!m_passThrough) {
                iter.open();
                // Only peeked, so the first token is still there for advance to read.
                Token first = iter.peekNext();
                // An empty stream in document mode still reads as START_DOCUMENT followed by
                // END_DOCUMENT.
                if (first == null || effectiveKind(first) != Token.Kind.BEGIN_DOCUMENT) {
                    m_impliedDocument = true;
                    startDocument();
                    return;
                }
            }
            // In pass-through mode no document is made up; an empty stream is at its end at once.
            advance();
        }
        catch (XQueryException e) {
            throw wrap(e);
        }
    }

    /**
     * The number of documents and elements around the current event; a start or end event counts
     * the ones around its own node.
     */
    public int getDepth() {
        return m_depth;
    }

    public int next() throws XMLStreamException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        try {
            advance();
        }
        catch (XQueryException e) {
            throw wrap(e);
        }
        return currentEvent;
    }

    public boolean hasNext() throws XMLStreamException {
        if (m_closed || m_atEnd) {
            return false;
        }
        if (!m_passThrough) {
            // Reading stops at the first END_DOCUMENT, even if tokens remain after it.
            return currentEvent != END_DOCUMENT;
        }
        try {
            return peek() != null;
        }
        catch (XQueryException e) {
            throw new TokenStreamUndeclaredThrowableException(e);
        }
    }

    public void close() throws XMLStreamException {
        if (m_closed) {
            return;
        }
        m_closed = true;
        try {
            // the sources of full nodes were opened here; the stream itself only in document mode
            for (int i = m_sources.size() - 1; i > 0; i--) {
                m_sources.get(i).close();
            }
            m_sources.clear();
            if (!m_passThrough) {
                // In pass-through mode the caller closes the stream.
                m_iter.close();
            }
        }
        catch (XQueryException e) {
            throw wrap(e);
        }
    }

    //
    // Reading tokens
    //

    private static XMLStreamException wrap(XQueryException e) {
        XMLStreamException x = new XMLStreamException(e.getMessage());
        x.initCause(e);
        return x;
    }

    private static short effectiveKind(Token t) {
        return Token.Kind.getEffectiveKind(t);
    }

    /** The next token, full nodes left whole, or null at the end of the stream. */
    private Token peek() throws XQueryException {
        while (true) {
            TokenIterator it = m_sources.get(m_sources.size() - 1);
            Token t = it.peekNext();
            // The stream itself is never popped, so a null from it is the real end; a drained
            // full-node source is closed and reading resumes in the source below it.
            if (t != null || m_sources.size() == 1) {
                return t;
            }
            it.close();
            m_sources.remove(m_sources.size() - 1);
        }
    }

    /** The next token with full nodes opened up into their tokens, or null. */
    private Token take() throws XQueryException {
        while (true) {
            Token t = peek();
            if (t == null) {
                return null;
            }
            // Consumes the token just peeked, from the same top source.
            m_sources.get(m_sources.size() - 1).next();
            if (t.getKind() == Token.Kind.FULL_NODE) {
                // A full node is replaced by its own token stream pushed on top; the loop then
                // reads that stream's first token.
                TokenIterator source = ((FullNodeToken) t).getSource(false);
                source.open();
                m_sources.add(source);
                continue;
            }
            return t;
        }
    }

    private void startDocument() {
        currentEvent = START_DOCUMENT;
        // A start event reports the level outside its node; the level then counts the node.
        // Example: the first START_DOCUMENT gets depth 0 and the level becomes 1.
        m_depth = m_level++;
    }

    /** Moves to the next event. */
    private void advance() throws XQueryException {
        // An element's scope stays open during its END_ELEMENT, so lookups still see its bindings;
        // it is closed on the move after that.
        if (currentEvent == END_ELEMENT) {
            m_namespaces.closeScope();
        }
        // Attributes belong to a single event only.
        m_attributes.clear();
        while (true) {
            Token t = take();
            if (t == null) {
                // In document mode the end of the stream first closes the made-up document; the
                // null that follows then marks the end.
                if (m_impliedDocument && currentEvent != END_DOCUMENT) {
                    currentEvent = END_DOCUMENT;
                    // Decrementing first gives the end event the same depth as its start. Example:
                    // a root element starts at depth 1 with level 2; its end returns level to 1
                    // and reports depth 1.
                    m_depth = --m_level;
                    return;
                }
                m_atEnd = true;
                return;
            }
            short kind = t.getKind();
            switch (kind) {
                case Token.Kind.BEGIN_DOCUMENT:
                    startDocument();
                    return;
                case Token.Kind.END_DOCUMENT:
                    currentEvent = END_DOCUMENT;
                    m_depth = --m_level;
                    return;
                case Token.Kind.BEGIN_ELEMENT:
                    startElement((BeginElementToken) t);
                    return;
                case Token.Kind.END_ELEMENT:
                    currentEvent = END_ELEMENT;
                    m_depth = --m_level;
                    // The closed element's name and declarations come back, so getName and
                    // getNamespaceCount at END_ELEMENT match its START_ELEMENT.
                    m_name = m_openNames.remove(m_openNames.size() - 1);
                    m_currentDeclared = m_declared.remove(m_declared.size() - 1);
                    return;
                case Token.Kind.BEGIN_ATTRIBUTE:
                    // an attribute item on its own
                    m_attributes.add(readAttribute((BeginAttributeToken) t));
                    currentEvent = ATTRIBUTE;
                    m_depth = m_level;
                    return;
                case Token.Kind.TEXT:
                    setCharacters(((TextToken) t).toString());
                    return;
                case Token.Kind.COMMENT: {
                    StringToken content = ((CommentToken) t).getStringContent();
                    m_text = content == null ? "" : content.getStringValue();
                    currentEvent = COMMENT;
                    m_depth = m_level;
                    return;
                }
                case Token.Kind.PI: {
                    PIToken pi = (PIToken) t;
                    StringToken content = pi.getStringContent();
                    m_piTarget = pi.getQName().getName();
                    m_text = content == null ? "" : content.getStringValue();
                    currentEvent = PROCESSING_INSTRUCTION;
                    m_depth = m_level;
                    return;
                }
                // Namespace tokens that follow a begin element are taken in startElement.
                case Token.Kind.NAMESPACE:
                    // a namespace node outside an element declares nothing here
                    continue;
                default:
                    // Atomic values are read as characters in their serialized form.
                    if (Token.Kind.isSimple(kind)) {
                        setCharacters(((AtomicToken) t).serialize());
                        return;
                    }
                    // Any other kind cannot be read as an event.
                    throw new IllegalStateException(Token.Kind.toString(kind));
            }
        }
    }

    private void setCharacters(String text) {
        m_text = text;
        currentEvent = CHARACTERS;
        m_depth = m_level;
    }

    private void startElement(BeginElementToken t) throws XQueryException {
        currentEvent = START_ELEMENT;
        m_depth = m_level++;
        QualifiedName name = t.getQName();
        m_name = new QName(name.getURI() == null ? "" : name.getURI(), name.getName(),
                           name.getPrefix() == null ? "" : name.getPrefix());

        m_namespaces.openScope();
        NamespaceBindings aux = t.getAuxNamespaces();
        if (aux != null) {
            for (NamespaceBinding b : aux.getNamespaceBindings()) {
                m_namespaces.addBinding(b.getPrefix(), b.getURI());
            }
        }
        // Binds the element's own prefix, so its namespace shows up among the declarations when it
        // is not yet in scope.
        m_namespaces.addBinding(m_name.getPrefix(), m_name.getNamespaceURI());

        // the attributes (and namespace nodes) that follow the begin token
        while (true) {
            // Only peeked, so the first content token is left for the next event.
            Token next = peek();
            if (next == null) {
                break;
            }
            short kind = effectiveKind(next);
            if (kind == Token.Kind.NAMESPACE) {
                // take opens a full node, so the token cast here is the first token inside it.
                NamespaceBinding b = (NamespaceBinding) take();
                m_namespaces.addBinding(b.getPrefix(), b.getURI());
            }
            else if (kind == Token.Kind.BEGIN_ATTRIBUTE) {
                Attribute a = readAttribute((BeginAttributeToken) take());
                // An unprefixed attribute is in no namespace, so it needs no binding.
                if (a.getPrefix().length() > 0) {
                    m_namespaces.addBinding(a.getPrefix(), a.getNamespaceURI());
                }
                m_attributes.add(a);
            }
            else {
                break;
            }
        }
        // Computed once all of the element's bindings are in.
        m_currentDeclared = m_namespaces.getAllCurrentNamespacesList(true);
        m_declared.add(m_currentDeclared);
        m_openNames.add(m_name);
    }

    /** Reads the value tokens of the attribute up to its end token. */
    private Attribute readAttribute(BeginAttributeToken t) throws XQueryException {
        StringBuilder value = new StringBuilder();
        Token v;
        // A null ends the value too, so a stream that stops early gives the value read so far;
        // tokens that are neither text nor atomic are skipped.
        while ((v = take()) != null && v.getKind() != Token.Kind.END_ATTRIBUTE) {
            if (v.getKind() == Token.Kind.TEXT) {
                value.append(v.toString());
            }
            else if (Token.Kind.isSimple(v.getKind())) {
                value.append(((AtomicToken) v).serialize());
            }
        }
        QualifiedName name = t.getQName();
        StringToken type = t.getInfoSetTypeName();
        return new Attribute(name.getURI(), name.getName(), name.getPrefix(), value.toString(),
                             type == null ? "CDATA" : type.getStringValue());
    }

    //
    // XMLStreamReader
    //

    private void requireElementOrAttribute() {
        if (currentEvent != START_ELEMENT && currentEvent != ATTRIBUTE) {
            throw badStartEventUnthrowable(START_ELEMENT, ATTRIBUTE);
        }
    }

    private void requireTag() {
        if (currentEvent != START_ELEMENT && currentEvent != END_ELEMENT) {
            throw badStartEventUnthrowable(START_ELEMENT, END_ELEMENT);
        }
    }

    public int getAttributeCount() {
        requireElementOrAttribute();
        return m_attributes.size();
    }

    public QName getAttributeName(int index) {
        requireElementOrAttribute();
        return m_attributes.get(index);
    }

    public String getAttributeLocalName(int index) {
        return getAttributeName(index).getLocalPart();
    }

    /** Null for an attribute in no namespace. */
    public String getAttributeNamespace(int index) {
        String uri = getAttributeName(index).getNamespaceURI();
        // "" is stored for no namespace; the StAX API wants null.
        return uri.length() == 0 ? null : uri;
    }

    /** "" for an attribute without prefix. */
    public String getAttributePrefix(int index) {
        return getAttributeName(index).getPrefix();
    }

    public String getAttributeType(int index) {
        requireElementOrAttribute();
        return m_attributes.get(index).type;
    }

    public String getAttributeValue(int index) {
        requireElementOrAttribute();
        return m_attributes.get(index).value;
    }

    public String getAttributeValue(String namespaceURI, String localName) {
        requireElementOrAttribute();
        for (Attribute a : m_attributes) {
            // A null namespace URI matches attributes in any namespace.
            if ((namespaceURI == null || namespaceURI.equals(a.getNamespaceURI()))
                    && a.getLocalPart().equals(localName)) {
                return a.value;
            }
        }
        return null;
    }

    public QName getName() {
        requireTag();
        return m_name;
    }

    public String getLocalName() {
        requireTag();
        return m_name.getLocalPart();
    }

    /** Null for an element in no namespace. */
    public String getNamespaceURI() {
        requireTag();
        String uri = m_name.getNamespaceURI();
        return uri.length() == 0 ? null : uri;
    }

    /** "" for an element without prefix. */
    public String getPrefix() {
        requireTag();
        return m_name.getPrefix();
    }

    public int getNamespaceCount() {
        requireTag();
        return m_currentDeclared.size();
    }

    /** Null for the default namespace. */
    public String getNamespacePrefix(int index) {
        requireTag();
        String prefix = m_currentDeclared.get(index).getPrefix();
        // The default namespace is stored with prefix "".
        return prefix.length() == 0 ? null : prefix;
    }

    public String getNamespaceURI(int index) {
        requireTag();
        return m_currentDeclared.get(index).getURI();
    }

    /**
     * Unlike the tag-only getters this works at any event, against the bindings in scope.
     */
    public String getNamespaceURI(String prefix) {
        return m_namespaces.getNamespaceForPrefix(prefix);
    }

    public NamespaceContext getNamespaceContext() {
        return m_namespaces;
    }

    public String getText() {
        // PI data is kept in m_text too, but only CHARACTERS and COMMENT are accepted here.
        if (currentEvent != CHARACTERS && currentEvent != COMMENT) {
            throw badStartEventUnthrowable(CHARACTERS, COMMENT);
        }
        return m_text;
    }

    public char[] getTextCharacters() {
        // A new array on every call.
        return getText().toCharArray();
    }

    public boolean isWhiteSpace() {
        // Only CHARACTERS counts; a comment is never whitespace here.
        return currentEvent == CHARACTERS && StringTools.onlyWhites(m_text);
    }

    public String getPITarget() {
        if (currentEvent != PROCESSING_INSTRUCTION) {
            throw badStartEventUnthrowable(PROCESSING_INSTRUCTION);
        }
        return m_piTarget;
    }

    public String getPIData() {
        if (currentEvent != PROCESSING_INSTRUCTION) {
            throw badStartEventUnthrowable(PROCESSING_INSTRUCTION);
        }
        return m_text;
    }

    public String getCharacterEncodingScheme() {
        return null;
    }

    public String getEncoding() {
        return null;
    }

    public boolean isStandalone() {
        return false;
    }

    public Object getProperty(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        // A null name is rejected; no property has a value.
        return null;
    }
}
