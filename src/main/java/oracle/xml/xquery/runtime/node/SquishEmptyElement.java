/*
 * Passes one node's token stream through unless the node is empty, driving a small state machine
 * over the input. On the first call it reads ahead past the begin-element token and any namespace
 * tokens. If the end token follows, nothing is produced. Otherwise it replays the begin token, the
 * buffered namespaces and the held token, and then copies the rest of the input. A full-node
 * document is instead inspected through its own source and either returned whole or dropped.
 * m_state, m_ns, m_nsPointer and m_tok carry this read-ahead between calls.
 */
package oracle.xml.xquery.runtime.node;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Removes empty elements and document nodes from the input. An element or
 * document is empty if, after its begin token, it contains only namespace
 * declarations followed by its end token.
 */
public final class SquishEmptyElement extends FirstOrderIterator {

    public SquishEmptyElement(Context rtctx, Context sctx, TokenIterator[] iter) {
        super(rtctx, sctx, iter);
    }

    /**
     * Each open starts over in ST_INIT.
     */
    protected void init() {
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);
        m_state = ST_INIT;
    }

    /**
     * Drops the references to the buffered namespaces and the held token once iteration ends.
     */
    protected void deinit() {
        m_tok = null;
        m_ns = null;
    }

    protected final Token fetchNext() throws XQueryException {
        switch (m_state) {
            case ST_DONE:
                return null;

            case ST_INIT:
                Token t = m_subIters[0].next();
                if (t == null) {
                    m_state = ST_DONE;
                    return null;
                }

                switch (t.getKind()) {
                    case Token.Kind.BEGIN_ELEMENT:
                        // The begin token is materialized because it is returned only after more
                        // tokens have been pulled from the input.
                        Token serElement = t.materialize();
                        m_tok = m_subIters[0].next();
                        // The buffer is created only when at least one namespace token follows, so
                        // m_ns is never an empty buffer.
                        if (m_tok.getKind() == Token.Kind.NAMESPACE) {
                            m_ns = new TokenBuffer();
                            do {
                                m_ns.add(m_tok);
                                m_tok = m_subIters[0].next();
                            } while (m_tok.getKind() == Token.Kind.NAMESPACE);
                        } else {
                            m_ns = null;
                        }

                        // Example: begin, two namespaces, end gives no output at all and moves to
                        // ST_DONE. Begin, one namespace, text gives begin, then the namespace,
                        // then the text, then the rest of the input.
                        if (m_tok.getKind() == Token.Kind.END_ELEMENT) {
                            m_state = ST_DONE;
                            return null;
                        }

                        if (m_ns != null) {
                            m_nsPointer = 0;
                            m_state = ST_NAMESPACE;
                        } else {
                            m_state = ST_TOKEN;
                        }
                        return serElement;

                    case Token.Kind.FULL_NODE:
                        m_state = ST_DONE;
                        FullNodeToken doc = (FullNodeToken) t;
                        // A size of 2 is taken as begin and end with nothing between, so the
                        // document is dropped without opening its source.
                        if (doc.getSize() == 2) {
                            return null;
                        }

                        TokenIterator children = doc.getSource(false);
                        children.open();
                        children.next(); /* BeginDocumentToken */
                        while (children.peekNext().getKind() == Token.Kind.NAMESPACE) {
                            children.next();
                        }
                        // The first token after the namespaces decides the outcome: an END_ELEMENT
                        // drops the document, and anything else returns the whole document token
                        // once.
                        if (children.next().getKind() == Token.Kind.END_ELEMENT) {
                            children.close();
                            return null;
                        }
                        children.close();
                        return doc;

                    default:
                        throw new IllegalStateException();
                }

            case ST_NAMESPACE:
                // m_nsPointer runs from 0 up to the buffer's size; when the last buffered
                // namespace is emitted, the state moves on to the held token.
                t = m_ns.get(m_nsPointer++);
                if (m_nsPointer == m_ns.size()) {
                    m_state = ST_TOKEN;
                }
                return t;

            case ST_TOKEN:
                m_state = ST_REST;
                return m_tok;

            // After the held token, every remaining input token is passed through unchanged until
            // the input runs out.
            case ST_REST:
                if (m_subIters[0].hasNext()) {
                    return m_subIters[0].next();
                } else {
                    m_state = ST_DONE;
                    return null;
                }
        }
        throw new IllegalStateException();
    }

    /**
     * Skipping while the held token is pending sets ST_DONE before delegating, so later calls
     * return null; skipping from ST_REST keeps the state. Skipping in ST_INIT or ST_NAMESPACE
     * throws IllegalStateException.
     */
    protected void doSkip() throws XQueryException {
        switch (m_state) {
        case ST_DONE:
            return;
        case ST_TOKEN:
            m_state = ST_DONE;
            // fall through
        case ST_REST:
            defaultSkipToNextNode();
            return;
        }
        throw new IllegalStateException();
    }

    /**
     * Holds one of the ST_ constants below; fetchNext both reads and advances it.
     */
    private int m_state;

    private TokenBuffer m_ns;

    /**
     * Index of the next buffered namespace to emit in ST_NAMESPACE.
     */
    private int m_nsPointer;

    /**
     * The first token after the begin element and its namespaces, held until ST_TOKEN returns it.
     */
    private Token m_tok;

    private static final int ST_DONE = 0;

    private static final int ST_INIT = 1;

    private static final int ST_NAMESPACE = 2;

    private static final int ST_TOKEN = 3;

    private static final int ST_REST = 4;
}
