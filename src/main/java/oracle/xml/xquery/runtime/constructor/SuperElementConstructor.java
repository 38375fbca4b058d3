/*
 * Turns an array of content iterators into the token stream of a constructed element or document
 * node; for an element, the first iterator yields the name. Callers open with prepOpenElement or
 * prepOpenDocument and take the begin token from getPhase1. They then pull content from getPhase2,
 * or skip a subtree with doSkipPhase2, until null comes back, take the end token from getPhase3
 * and call prepClose. Every read goes through nextInputToken or peekNextInputToken, which drain a
 * stack of unwrapped document full nodes before the current input. At nesting depth zero, adjacent
 * atomics and text are merged into text nodes.
 */
package oracle.xml.xquery.runtime.constructor;

import java.util.BitSet;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.compiler.ConstructionMode;
import oracle.xml.xquery.compiler.CopyNamespacesMode;
import oracle.xml.xquery.context.NamespaceContext;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryDynamicException;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xml.xquery.iterators.ClonableIterator;
import oracle.xml.xquery.runtime.qname.InScopeNamespacesBuilder;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.schema.XMLSchemaType;
import oracle.xml.xquery.tokens.AtomicToken;
import oracle.xml.xquery.tokens.BeginElementToken;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.TextToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.tokens.UntypedAtomicToken;
import oracle.xml.xquery.tokens.common.BEA_QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.util.Drawable;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Super element constructor.
 * <p>Content to construct comes as Tokens (wrapped in TokenIterators).
 * Document nodes in the input are unwrapped and their content is served
 * up in place.</p>
 */
public final class SuperElementConstructor {
    
    private Context m_context;
    
    /**
     * Supplies the construction and copy-namespaces modes at construction and the namespace
     * context for the begin token, and is passed to name resolution.
     */
    private Context m_staticContext;

    // iterator producing the content of the element
    // this contains element name, attributes and children
    private TokenIterator[] m_stuff;
    
    /**
     * One bit per input in m_stuff; isDirectInput reports the bit of the current input.
     */
    private BitSet m_directStuff;
    
    /**
     * Index of the input being read; it only grows during one opening and equals m_stuff.length
     * once every input is drained.
     */
    private int m_stuffCounter;
    
    // where are we
    private boolean m_phase1;
    
    // where are we
    private boolean m_endTag;

    /**
     * Nesting depth of the content handed out by getPhase2: nested kinds raise it and end kinds
     * lower it, and text merging and preserve-mode handling happen only at depth 0.
     */
    private int m_WSlevel;

    // this is a begin token we got from somewhere else,
    // returned as is by getPhase1
    // if it is null we don't have it
    private BeginElementToken m_preBegin;

    /**
     * Taken from the static context at construction and replaceable by the setters; STRIP makes
     * the begin token untyped and routes typed nodes through a StripIterator, and X_PRESERVE_FULL
     * switches on preserve-mode text building.
     */
    ConstructionMode m_constructionMode;
    CopyNamespacesMode m_copyNamespacesMode;
    
    /**
     * Starts true only in X_PRESERVE_FULL mode; an untyped atomic, or an element or text node at
     * depth 0, clears it, after which buffered atomics are no longer handed out.
     */
    private boolean m_dspPreserveInstance;
    /**
     * Holds the atomics of the latest run joined by buildPreserveModeTextNode; the index is the
     * next position to read, or -1 when nothing is pending.
     */
    private TokenBuffer m_preserveModeAtomicTokenBuffer;
    private int m_preserveModeBufferIndex;
    
    private TokenFactory m_tokenFactory;
    
    /**
     * While set, getPhase2 and doSkipPhase2 serve it before any input, and it is dropped once it
     * has no more tokens.
     */
    private StripIterator m_stripIter;
    
    /**
     * Content iterators of document full nodes met in the input, most recent on top; reads come
     * from the top until it is drained, then it is popped and closed.
     */
    UnsyncStack<TokenIterator> m_fntStack;
    
    /**
     * Stores the inputs as given; the token factory stays null until setTokenFactory is called,
     * and it must be set before any phase method creates a token.
     */
    public SuperElementConstructor(Context context,
            Context staticContext,
            TokenIterator[] stuff,
            BitSet directStuff) {
        
        m_context = context;
        m_staticContext = staticContext;
        m_stuff = stuff;
        m_directStuff = directStuff;
        m_constructionMode = m_staticContext.getConstructionMode();
        m_copyNamespacesMode = m_staticContext.getCopyNamespacesMode();
        m_preserveModeAtomicTokenBuffer = new TokenBuffer();
        m_preserveModeBufferIndex = -1;
        m_fntStack = new UnsyncStack<TokenIterator>();
    }
    
    
    public void setTokenFactory(TokenFactory tokenFactory) {
        
        m_tokenFactory = tokenFactory;
    }
    
    
    public void setConstructionMode(ConstructionMode mode)
    {
        m_constructionMode = mode;
    }

    public void setCopyNamespacesMode(CopyNamespacesMode mode)
    {
        m_copyNamespacesMode = mode;
    }

    /**
     * A begin token set here is returned by getPhase1 unchanged, without reading or validating a
     * name from input 0.
     */
    public void setBeginElement(BeginElementToken token) {
        
        m_preBegin = token;
    }
    
    
    /**
     * Each input must be a ClonableIterator; the clone gets a fresh context from cloningContext,
     * the same static context and direct-input BitSet, and a cloned token factory, and takes its
     * modes from the static context again.
     */
    final SuperElementConstructor clone(CloningContext cloningContext) throws CloneNotSupportedException {
        
        // prepare stuff
        TokenIterator[] stuff = new TokenIterator[m_stuff.length];
        for (int i = 0; i < stuff.length; i++) {
            stuff[i] = ((ClonableIterator) m_stuff[i]).clone(cloningContext);
        }
        
        SuperElementConstructor clone = new SuperElementConstructor(
                cloningContext.getContext(), m_staticContext, stuff, m_directStuff);
        clone.setTokenFactory(cloningContext.getCloneFor(m_tokenFactory));
        
        return clone;
    }

    public void draw(Grapher g, String me) {
        if (m_directStuff != null) {
            g.attribute(me, "direct", m_directStuff.toString());
        }
        for (int i = 0; i < m_stuff.length; i++) {
            g.edge(me, m_stuff[i].getName(), "stuff[" + i + "]", "");
        }
        for (int i = 0; i < m_stuff.length; i++) {
            ((Drawable) m_stuff[i]).draw(g);
        }
    }
    
    
    /**
     * Input 0 holds the element name, which getPhase1 reads separately, so content reading starts
     * at input 1.
     */
    final void prepOpenElement() throws XQueryException {

        // move the phase 1 iterator progress past the name
        m_stuffCounter = 1;
        prepOpen();
    }

    
    /**
     * A document has no name input, so content starts at input 0.
     */
    final void prepOpenDocument() throws XQueryException {

        m_stuffCounter = 0;
        prepOpen();
    }


    /**
     * Opens every input and arms getPhase1 and getPhase3 so each delivers exactly once per
     * opening.
     */
    final void prepOpen() throws XQueryException {
        
        for( int i = 0, mx = m_stuff.length; i < mx; i++) {
            
            m_stuff[i].open();
        }
        
        m_WSlevel = 0;
        m_phase1 = true;
        m_endTag = true;

        m_dspPreserveInstance = (m_constructionMode == ConstructionMode.X_PRESERVE_FULL);
    }

    
    /**
     * Releases what reading may have opened: buffered atomics, stacked full node iterators from
     * the innermost out, every input and any strip iterator.
     */
    final void prepClose() throws XQueryException {
        
        m_preserveModeAtomicTokenBuffer.clear();
        while(m_fntStack.size() > 0) {
            TokenIterator tokIter = m_fntStack.pop();
            tokIter.close();
        }
        
        for( int i = 0, mx = m_stuff.length; i < mx; i++) {
            
            m_stuff[i].close();
        }
        
        if(m_stripIter != null) {
            m_stripIter.close();
            m_stripIter = null;
        }
    }

    
    /**
     * Returns the begin token on the first call after opening and null afterwards; without a
     * preset token it builds one from the name in input 0.
     */
    final BeginElementToken getPhase1(InScopeNamespacesBuilder res) throws XQueryException {
        
        if (m_phase1) {
            // set state and return new element's name, no attributes here though

            m_phase1 = false;
            if(m_preBegin != null) {
                return m_preBegin;
            }
            
            QNameToken qn = AttributeConstructor.getName(m_stuff[0].next(), m_staticContext, m_tokenFactory,
                    null, '\0');
            if(XQRL.DEBUG_RUNTIME && qn == null) {
                throw new IllegalArgumentException();
            }
            validateElementName(qn, null);

            // give it new namespaces
            QNameToken qn_;
            // A non-null result from giveNodeName replaces the name; null keeps the name as read.
            if((qn_ = res.giveNodeName(qn)) != null) {
                qn = qn_;
            }
            return createBeginElement(qn, m_constructionMode, m_tokenFactory, m_staticContext.getNamespaceContext());
        }
        
        return null;
    }
    
    
    /**
     * Rejects three cases with INVALID_ELEMENT_NAME: the xmlns prefix or namespace URI, the xml
     * prefix bound to any URI but the XML namespace, and the XML namespace URI under another
     * prefix. For example, xml:lang in the XML namespace passes, while foo:bar in the XML
     * namespace fails.
     */
    public static void validateElementName(QNameToken token, XQuerySourceLocation sloc) throws XQueryException {
        
        QName name = token.asQName();
        String prefix = name.getPrefix();
        String nsuri = name.getNamespaceURI();
        
        boolean invalid = false;
        if(XMLConstants.XMLNS_ATTRIBUTE.equals(prefix)
                || XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(nsuri)) {
            invalid = true;
        }
        else if(XMLConstants.XML_NS_PREFIX.equals(prefix)) {
            invalid = !XMLConstants.XML_NS_URI.equals(nsuri);
        }
        else {
            invalid = XMLConstants.XML_NS_URI.equals(nsuri);
        }
        
        if(invalid) {
            XQueryException error = XQueryDynamicException.INVALID_ELEMENT_NAME;
            // sloc may be null, as when getPhase1 calls this.
            error.setSourceLocation(sloc);
            throw error;
        }
    }
    
    
    /**
     * In STRIP mode the element gets the UNTYPED profile; in every other mode it gets ANYTYPE.
     */
    static BeginElementToken createBeginElement(QNameToken qname,
            ConstructionMode constructionMode, TokenFactory tokenFactory,
            NamespaceContext namespaceContext) {
        
        XQueryType type;
        if(constructionMode == ConstructionMode.STRIP) {
            type = XQueryType.UNTYPED;
        }
        else {
            type = XQueryType.ANYTYPE;
        }
        
        return tokenFactory.createBeginElement(
                qname, type.profile(), namespaceContext);
    }
    
    

    /**
     * Returns the end element once per opening: prepOpen sets m_endTag and this clears it, so
     * later calls return null.
     */
    final Token getPhase3() {

        if (!m_endTag) {

            return null;
        }

        // once we got the end tag
        m_endTag = false;
        return m_tokenFactory.createEndElement();
    }
    
    
    // merges adjacent atomic values and text nodes into a single text node
    final Token constructTextNode() throws XQueryException {

        Token t = nextInputToken();
        StringBuilder sb = Token.Kind.isSimple(t)
                ? new StringBuilder(((AtomicToken) t).serialize())
                : new StringBuilder(((TextToken) t).getContent().getStringValue());
        
        boolean glueNeeded = true;
        if (Token.Kind.isNode(t)) {
            glueNeeded = false;
        }

        boolean greedy = true;
        while (greedy) {

            // peek ahead
            // first in the current iterator ...
            Token peeked = peekNextInputToken();
            // A drained input ends the space rule, so an atomic found in a later input is appended
            // without a space.
            if (peeked == null) {
                glueNeeded = false;
            }

            // ... then in any remaining later iterator
            if(peeked == null) {
                // nextInput moves m_stuffCounter forward, so later reads come from that input.
                peeked = nextInput();
            }
            if (peeked != null) {

                short tk1 = peeked.getKind();

                if (Token.Kind.isSimple(tk1)) {

                    if (glueNeeded) {
                        sb.append(' ');
                    } else {
                        glueNeeded = true;
                    }

                    sb.append(((AtomicToken) nextInputToken()).serialize());
                } else if (tk1 == Token.Kind.TEXT) {

                    // text node: take over its string value
                    TextToken tt = (TextToken) nextInputToken();

                    sb.append(tt.getContent().getStringValue());

                    // no glue after text node
                    glueNeeded = false;
                }
                else if (tk1 == Token.Kind.BEGIN_DOCUMENT || tk1 == Token.Kind.END_DOCUMENT) {
                    
                    // document boundaries are skipped
                    nextInputToken();
                    glueNeeded = false;
                }
                else {

                    // this node is not for me
                    greedy = false;
                }
            } else {

                // no more input
                greedy = false;
            }
        }

        // Empty strings don't make text nodes
        if(sb.length() == 0) {
            return null;
        }
        
        UntypedAtomicToken atomic = m_tokenFactory.createUntypedAtomic(sb);
        Token textNode = m_tokenFactory.createText(atomic);
        
        return textNode;
    }

    
    /**
     * Joins the current run of atomics with one space between each pair, even across inputs, and
     * stops when the next token is not simple or the input ends. While m_dspPreserveInstance
     * holds, each atomic is also buffered, and the index is set to 0 so that getPhase2 can hand
     * the atomics out after the text node.
     */
    final Token buildPreserveModeTextNode() throws XQueryException {
        
        boolean has_next = true;
        StringBuilder sb = null;
        
        m_preserveModeAtomicTokenBuffer.clear();
        
        do {
            Token atomicToken = nextInputToken();

            if(atomicToken.getKind() == Token.Kind.UNTYPEDATOMIC) {
                m_dspPreserveInstance = false;
            }
            
            if(sb == null) {
                
                sb = new StringBuilder(((AtomicToken) atomicToken).serialize());
            }
            else {
                
                sb.append(' ');
                sb.append(((AtomicToken) atomicToken).serialize());
            }
            
            if(m_dspPreserveInstance) {
                
                m_preserveModeAtomicTokenBuffer.add(atomicToken);
                m_preserveModeBufferIndex = 0;
            }
            
            Token nextToken = peekNextInputToken();
            if (nextToken == null) {
                nextToken = nextInput();
            }
            if (nextToken == null || !Token.Kind.isSimple(nextToken)) {
                has_next = false;
                if(m_dspPreserveInstance && nextToken != null) {
                    
                    // An element or text node right after the run clears the flag, so the buffered
                    // atomics are not handed out.
                    if(isElement(nextToken) || (nextToken.getKind() == Token.Kind.TEXT)) {
                        
                        m_dspPreserveInstance = false;
                    }
                }
            }
        } while (has_next);
        
        UntypedAtomicToken atomic = m_tokenFactory.createUntypedAtomic(sb);
        Token textNode = m_tokenFactory.createText(atomic);
        
        return textNode;
    }


    // element, or full node wrapping an element
    private boolean isElement(Token token) {
        
        return token.getKind() == Token.Kind.BEGIN_ELEMENT ||
               (token.getKind() == Token.Kind.FULL_NODE && 
                       ((FullNodeToken)token).getBeginKind() == Token.Kind.BEGIN_ELEMENT);
    }


    // attribute, or full node wrapping an attribute
    private boolean isAttribute(Token token) {
        
        return token.getKind() == Token.Kind.BEGIN_ATTRIBUTE ||
               (token.getKind() == Token.Kind.FULL_NODE && 
                        ((FullNodeToken)token).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE);
    }


    /**
     * Returns the next buffered atomic while the flag holds and some remain; otherwise it sets the
     * index to -1 and returns null, so getPhase2 reads the input instead.
     */
    private Token readFromAtomicTokenBuffer() throws XQueryException {
        
        Token retToken = null;
        if(m_dspPreserveInstance 
                && m_preserveModeBufferIndex != -1 
                    && m_preserveModeBufferIndex < m_preserveModeAtomicTokenBuffer.size()) {
            
            retToken = m_preserveModeAtomicTokenBuffer.get(m_preserveModeBufferIndex++);
            
        } else {
            
            m_preserveModeBufferIndex = -1;
        }
            
        return retToken;
    }
    
    
    /**
     * Skips the rest of the node whose nested begin token getPhase2 just returned, consuming
     * tokens through the end token that closes it. For example, after <a>, the stream text, <b>,
     * </b>, </a> moves depth 1, 1, 2, 1, 0 and stops after </a>. It returns false when no input is
     * left.
     */
    final boolean doSkipPhase2() throws XQueryException {

        if (m_stuffCounter == m_stuff.length) {

            return false;
        }
        
        // skip within a running strip iterator first
        if(m_stripIter != null) {
            
            if(m_stripIter.hasNext()) {
                m_stripIter.skipToNextNode();
                return true;
            }
            
            m_stripIter = null;
        }

        // Depth starts at 1 because the skipped node's begin token was already consumed.
        int depth = 1;
        Token t = null;
        while(depth > 0) {
            
            // skip document boundaries, move on to the next input when one is drained
            while (m_stuffCounter < m_stuff.length) {
                t = nextInputToken();
                if(t == null) {
                    m_stuffCounter++;
                    if(m_stuffCounter == m_stuff.length) {
                        
                        // input ended inside a nested node
                        if(depth > 1) {
                            throw new IllegalStateException(); 
                        }
                        return false;
                    }
                    continue;
                }
                // Document boundaries are consumed without changing the depth.
                if(!isDocument(t)) {
                    break;
                }
            }
            
            short kind = t.getKind();
            if(Token.Kind.isNested(kind))
                depth++;
            else if(Token.Kind.isEnd(kind))
                depth--;
        }
        
        // Undoes the depth increase that getPhase2 made when it returned the skipped node's begin
        // token.
        m_WSlevel--;

        return true;
    }
    

    /**
     * once we got the begin tag
     */
    final Token getPhase2() throws XQueryException {

        // get stuff out of the way that we have to deal with first
        
        Token t = null;
        
        // Returns null only when every input and the preserve-mode buffer are drained. Otherwise
        // it serves a running strip iterator first, then reads the inputs in order, dropping
        // document boundaries and turning depth-0 atomics and text into text nodes.
        if(m_stripIter != null) {
            if(m_stripIter.hasNext()) {
                return m_stripIter.next();
            }
            m_stripIter.close();
            m_stripIter = null;
        }
        
        // go through all inputs
        while (m_stuffCounter < m_stuff.length) {

            // Peeking may unwrap a document full node onto m_fntStack; null means the current
            // input is drained.
            Token t1 = peekNextInputToken();
            
            if(t1 != null) {
                
                if(isDocument(t1)) {
                    
                    nextInputToken();
                    continue;
                }
                
                if(m_constructionMode == ConstructionMode.X_PRESERVE_FULL) {
                    
                    // Content inside a child node is passed through as is; only the element's own
                    // top-level content becomes text nodes.
                    if(m_WSlevel == 0) {
                        
                        if(Token.Kind.isSimple(t1)) {
                            
                            // This method also manipulates the value of 
                            // m_dspPreserveInstance. See there
                            t1 = buildPreserveModeTextNode();
                            // Return the built text node
                            return t1;
                            
                        } else {
                            
                            // hand out the atomics buffered by
                            // buildPreserveModeTextNode
                            t = readFromAtomicTokenBuffer();
                            if(t != null) {
                                
                                return t;
                            }
                        }
                    }
                }
                else if(m_WSlevel == 0) {

                    if (t1.getKind() == Token.Kind.TEXT
                            || Token.Kind.isSimple(t1)) { // a simple value

                        // construct a textnode.
                        t1 = constructTextNode();
                        // An empty merged string makes no node, so the loop moves on to whatever
                        // ended the merge.
                        if(t1 != null) {
                            return t1;
                        }
                        continue;
                    }
                }
            
                // If we have reached this place then there 
                // was no text node to be constructed
                t1 = peekNextInputToken();

                // In strip mode, attributes and typed elements are passed
                // through a StripIterator working on the item interface
                if(m_constructionMode == ConstructionMode.STRIP &&
                    ((isAttribute(t1))
                     || (isElement(t1) && !BEA_QNameToken.qualifiedNameEquals(XMLSchemaType.UNTYPED, t1.getTypeQName())))) {
                    
                    // The strip iterator reads from the iterator the node came from, which may be
                    // a stacked full node iterator rather than the current input.
                    ItemIterator iii = new ItemIterator(currentIterator());
                    m_stripIter = new StripIterator(iii, m_tokenFactory);
                    m_stripIter.open();

                    return m_stripIter.next();
                }


                t = nextInputToken();

                // got the token, adjust state
                // set state for next calls
                short kind = t.getKind();

                // An element or text child at depth 0 means the buffered atomics will not be
                // handed out later.
                if(m_dspPreserveInstance && 
                    m_WSlevel == 0 && 
                        (isElement(t) || (kind == Token.Kind.TEXT))) {
                
                    m_dspPreserveInstance = false;
                }
                
                // m_WSlevel goes back to 0 after each complete child, which re-enables text
                // merging for the next top-level token.
                if (Token.Kind.isNested(kind)) {

                    m_WSlevel++;
                } else if (Token.Kind.isEnd(kind)) {

                    m_WSlevel--;
                } 
                return t;
            }
            
            // current input is drained
            m_stuffCounter++;
        }
        
        // Atomics buffered for a run at the very end of the content are still handed out after the
        // inputs are drained.
        if(m_constructionMode == ConstructionMode.X_PRESERVE_FULL) {
            
            // hand out atomics still left in the buffer
            t = readFromAtomicTokenBuffer();
        }
        
        return t;
    }
    
    
    /**
     * Returns true when set already holds the token; otherwise it stores the token's materialize()
     * result and returns false.
     */
    static boolean checkAndInsert(Token token, Set<Token> set) {
        
        if(set.contains(token)) {
            return true;
        }

        set.add(token.materialize());
        return false;
    }
    
    
    private boolean isDocument(Token token) {
        
        short kind = token.getKind();
        return (kind == Token.Kind.BEGIN_DOCUMENT || kind == Token.Kind.END_DOCUMENT);
    }
    
    
    /**
     * Uses the index of the current input; a null BitSet counts every input as not direct.
     */
    boolean isDirectInput() {
        
        return (m_directStuff == null) ? false : m_directStuff.get(m_stuffCounter);
    }
    
    
    /**
     * Reads from the innermost unfinished full node iterator, popping and closing drained ones,
     * and falls back to the current input, so m_stuffCounter must be a valid index. A document
     * full node is replaced by the first token of its content, and its iterator stays on the stack
     * for later reads.
     */
    private final Token nextInputToken() throws XQueryException {

        Token return_token = null;
        while(m_fntStack.size() > 0) {
            
            return_token = m_fntStack.peek().next();
            if(return_token != null) {
                break;
            }
            else {
                TokenIterator tokIter = m_fntStack.pop();
                tokIter.close();
            }
        }
        
        if(return_token == null) {
            return_token = m_stuff[m_stuffCounter].next();
        }
        
        if(isDocFnt(return_token)) {
            return_token = deflate((FullNodeToken)return_token, false);
        }
        
        return return_token;
    }
    
    
    /**
     * Works like nextInputToken without consuming, except that a document full node is consumed
     * from the iterator that holds it before its content iterator is pushed. In the other order,
     * currentIterator would advance the new iterator instead. After such a peek, the next
     * nextInputToken returns the same token.
     */
    private final Token peekNextInputToken() throws XQueryException {
        
        Token return_token = null;
        while(m_fntStack.size() > 0) {
            
            return_token = m_fntStack.peek().peekNext();
            if(return_token != null) {
                break;
            }
            else {
                TokenIterator tokIter = m_fntStack.pop();
                tokIter.close();
            }
        }
        
        if(return_token == null) {
            
            return_token = m_stuff[m_stuffCounter].peekNext();
        }

        if(isDocFnt(return_token)) {
            
            currentIterator().next();
            return_token = deflate((FullNodeToken)return_token, true);
        }
        
        return return_token;
    }
    
    
    // full node wrapping a document
    private final boolean isDocFnt(Token token) {
        return (token != null && token.getKind() == Token.Kind.FULL_NODE &&
            ((FullNodeToken)token).getBeginKind() == Token.Kind.BEGIN_DOCUMENT);
    }
    
    
    /**
     * Opens the full node's content iterator and pushes it, then peeks or reads its first token.
     */
    private final Token deflate(FullNodeToken token, boolean peek) throws XQueryException {
        
        // continue reading from the content of the full node
        TokenIterator fntIterator = token.getSource(false);
        fntIterator.open();
        m_fntStack.push(fntIterator);
        
        if (peek) {
            return fntIterator.peekNext();        
        }
        
        return fntIterator.next();

    }
    
    
    /**
     * The iterator the next token would come from: the top of the full node stack, or else the
     * current input.
     */
    private TokenIterator currentIterator() {
        
        return (m_fntStack.size() > 0) ? m_fntStack.peek() : m_stuff[m_stuffCounter];
    }
    
        
    /**
     * Moves m_stuffCounter to later inputs until one has a token, and returns that token peeked
     * but not consumed. It stops at the last input, so the counter stays a valid index, and
     * returns null when every later input is empty.
     */
    private Token nextInput() throws XQueryException {
        
        Token peeked = null;
        while (peeked == null && m_stuffCounter + 1 < m_stuff.length) {

            // peek ahead
            m_stuffCounter++;
            peeked = peekNextInputToken();
        }
        return peeked;
    }
}
