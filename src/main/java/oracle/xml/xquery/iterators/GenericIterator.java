package oracle.xml.xquery.iterators;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Base of the pull iterators: a subclass produces its tokens in fetchNext, which returns null at
 * the end of its stream; this class keeps one token of lookahead so that hasNext and peekNext do
 * not lose what they fetch. Subclasses that override open or close call the super method: open
 * first, close last.
 */
public abstract class GenericIterator extends AbstractIterator implements TokenCreatingIterator {

    private static final int STATE_CLOSED = 0;
    private static final int STATE_OPEN = 1;
    private static final int STATE_LOOKAHEAD = 2;
    /**
     * CLOSED until open; OPEN fetches on demand; LOOKAHEAD holds one fetched token; DONE returns
     * null until the next open.
     */
    private static final int STATE_DONE = 3;

    private int m_state = STATE_CLOSED;
    private Token m_lookAhead;
    /** The buffered lookahead is the last token: fetchNext marked the stream done with it. */
    private boolean m_lastLookAhead;

    /** Factory for the tokens this iterator creates. */
    protected TokenFactory m_tokenFactory;

    protected GenericIterator() {
    }

    protected GenericIterator(Context context, Context staticContext) {
        super(context, staticContext);
    }

    public void setTokenFactory(TokenFactory tf) {
        m_tokenFactory = tf;
    }

    /**
     * Takes over the name and source location of the iterator this one was cloned from.
     */
    public void setFrom(GenericIterator orig) {
        setName(orig.getName());
        m_sourceLoc = orig.m_sourceLoc;
        // A factory already set on the clone is kept.
        if (m_tokenFactory == null) {
            m_tokenFactory = orig.m_tokenFactory;
        }
    }

    public TokenIterator clone(CloningContext ctx) throws CloneNotSupportedException {
        throw new CloneNotSupportedException(getClass().getName());
    }

    protected abstract Token fetchNext() throws XQueryException;

    public void open() throws XQueryException {
        genericOpen();
    }

    public void close() throws XQueryException {
        genericClose();
    }

    /**
     * The opening of this class alone, for subclasses whose open must bypass that of the classes
     * in between (e.g. not open the arguments).
     */
    protected final void genericOpen() {
        // Reopening drops any buffered token; the subclass resets its own position in its open.
        m_lookAhead = null;
        m_lastLookAhead = false;
        m_state = STATE_OPEN;
    }

    /**
     * The closing of this class alone; see genericOpen.
     */
    protected final void genericClose() {
        m_lookAhead = null;
        // m_lastLookAhead is left as it is; open clears it before it is read again.
        m_state = STATE_CLOSED;
    }

    /**
     * Ends the stream: next returns null from now on, without calling fetchNext. Called inside
     * fetchNext, the token that fetchNext returns is still handed out, as the last one.
     */
    protected final void markGenericDone() {
        // Inside fetchNext this sets DONE before next or peekNext looks at the state; peekNext
        // records that in m_lastLookAhead.
        m_lookAhead = null;
        m_state = STATE_DONE;
    }

    /**
     * Throws the error template err, filled with args, at this iterator's source location.
     */
    protected final void reportUserError(XQueryException err, Object... args) throws XQueryException {
        // Always throws. err is a template and create builds the thrown instance, so err itself is
        // never thrown.
        throw err.create(m_sourceLoc, args);
    }

    /**
     * Throws the error template err, caused by cause and filled with args, at this iterator's
     * source location.
     */
    protected final void reportUserError(XQueryException err, Throwable cause, Object... args)
            throws XQueryException {
        throw err.create(m_sourceLoc, cause, args);
    }

    public final boolean isOpen() {
        // Also true in LOOKAHEAD and DONE: a stream read to its end stays open until closed.
        return m_state != STATE_CLOSED;
    }

    /**
     * True while a token fetched by hasNext or peekNext waits to be handed out.
     */
    protected final boolean hasLookAhead() {
        return m_state == STATE_LOOKAHEAD;
    }

    public final Token next() throws XQueryException {
        switch (m_state) {
        case STATE_OPEN: {
            Token token = fetchNext();
            if (token == null) {
                // fetchNext is not called again until the iterator is reopened.
                m_state = STATE_DONE;
            }
            return token;
        }
        case STATE_LOOKAHEAD: {
            Token token = m_lookAhead;
            m_lookAhead = null;
            // The buffered token was fetched in OPEN; go back there unless fetchNext ended the
            // stream with it.
            m_state = m_lastLookAhead ? STATE_DONE : STATE_OPEN;
            return token;
        }
        default:
            return null;
        }
    }

    public final boolean hasNext() throws XQueryException {
        return peekNext() != null;
    }

    public final Token peekNext() throws XQueryException {
        switch (m_state) {
        case STATE_OPEN: {
            Token token = fetchNext();
            if (token == null) {
                m_state = STATE_DONE;
            } else {
                // m_state is DONE here only if fetchNext called markGenericDone.
                m_lastLookAhead = m_state == STATE_DONE;
                m_state = STATE_LOOKAHEAD;
                m_lookAhead = token;
            }
            return token;
        }
        case STATE_LOOKAHEAD:
            return m_lookAhead;
        default:
            return null;
        }
    }

    /**
     * Skips the rest of the current node. A buffered begin token opens a child that must be
     * skipped as well; a buffered end token is itself the end of the current node.
     */
    public final void skipToNextNode() throws XQueryException {
        // Number of node ends to skip: by default only the current node's own end.
        int count = 1;
        if (m_state == STATE_LOOKAHEAD) {
            short kind = m_lookAhead.getKind();
            if (Token.Kind.isEnd(kind)) {
                // The buffered end closes the current node, so nothing is left to skip.
                count = 0;
            } else if (Token.Kind.isNested(kind)) {
                // A buffered begin opens a child: skip to its end, then to the current node's end.
                // For example, inside a with b buffered, skip the rest of b, then the rest of a.
                count = 2;
            }
            m_lookAhead = null;
            // The buffered token counts as read.
            m_state = m_lastLookAhead ? STATE_DONE : STATE_OPEN;
        }
        for (int i = 0; i < count; i++) {
            // Each call skips past one node end. The default reads through next, whose buffer is
            // already empty here.
            doSkip();
        }
    }

    /**
     * Skips the rest of the current node in the source; subclasses that can skip faster than
     * reading token by token override this.
     */
    protected void doSkip() throws XQueryException {
        defaultSkipToNextNode();
    }

    protected final void defaultSkipToNextNode() throws XQueryException {
        defaultSkipToNextNode(this);
    }

    /**
     * Reads tokens of it until the node it is inside of has ended.
     */
    public static void defaultSkipToNextNode(TokenIterator it) throws XQueryException {
        // Starts inside one node: the end met at depth 1 is that node's end, and it is consumed.
        int depth = 1;
        while (depth > 0) {
            Token token = it.next();
            if (token == null) {
                // The stream ending first is not an error.
                return;
            }
            short kind = token.getKind();
            if (Token.Kind.isNested(kind)) {
                depth++;
            } else if (Token.Kind.isEnd(kind)) {
                depth--;
            }
        }
    }

    public void skipItems(long count) throws XQueryException {
        skipItems(this, count);
    }

    /**
     * Opens it, reads its first token (null for the empty sequence) and closes it again.
     */
    public static Token readFirst(TokenIterator it) throws XQueryException {
        // Closed in finally, so also after next throws; tokens after the first are never read.
        it.open();
        try {
            return it.next();
        } finally {
            it.close();
        }
    }

    /**
     * Skips count items of it, a node with all its tokens counting as one item; stops early at
     * the end of the stream.
     */
    public static void skipItems(TokenIterator it, long count) throws XQueryException {
        // A count of 0 or less skips nothing.
        for (long i = 0; i < count; i++) {
            Token token = it.next();
            if (token == null) {
                return;
            }
            if (Token.Kind.isNested(token.getKind())) {
                // A begin token starts one item; the rest of the node, up to its end, belongs to
                // that item.
                it.skipToNextNode();
            }
        }
    }
}
