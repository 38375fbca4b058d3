/*
 * Streams the attributes of a single element, optionally filtered by a node test, from a producer
 * that yields either a whole element node or the element's token stream. Fetching runs a small
 * state machine. It first finds and opens the element and steps past its begin token and namespace
 * declarations. It then reads the element's tokens, returning each attribute that passes the test:
 * a whole attribute node as one token, or a streamed attribute token by token through
 * ST_IN_ATTRIBUTE. The first token that is neither ends the walk.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Navigates to attributes of  an element
 *  The iterator requires TF for Attribute Identifiers
 */
public class AttributesSingle extends FirstOrderIterator implements NodeTestInterface
{
    /**
     * Without a node test, every attribute of the element is returned.
     */
    public AttributesSingle(Context sCntx, Context cntx, TokenIterator[] subIters)
    {
        this(sCntx,cntx,subIters,null);
    }

    /**
     * With null sub-iterators, the single slot starts empty, and setProducer must fill it before
     * the iterator is opened.
     */
    public AttributesSingle(Context sCntx, Context cntx, TokenIterator[] subIters, NodeTest test)
    {
        // reserve a slot for the producer if no real subiter is given
        super(sCntx, cntx, subIters != null ? subIters : new TokenIterator[1]);
        m_nodeTest = test;
    }

    /**
     * The clone keeps the same node test and copies the producer slot through the cloning context
     * when there is one.
     */
    public TokenIterator clone(CloningContext cc)
        throws CloneNotSupportedException
    {
        // A null sub-iterator array stays null, and the new instance then reserves its own empty
        // producer slot.
        TokenIterator[] it = (m_subIters == null ?
            null : cc.getCloneFor(m_subIters));
        AttributesSingle att = new AttributesSingle(cc.getContext(),
            m_staticContext, it,m_nodeTest);
        att.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        att.setFrom(this);
        return att;
    }

    public void setNodeTest(NodeTest test)
    {
        m_nodeTest = test;
    }

    NodeTest getNodeTest()
    {
        return m_nodeTest;
    }

    /**
     * Swaps in a new element source; the enclosing iterator calls this before each open to reuse
     * one instance across many elements.
     */
    public void setProducer(TokenIterator it)
    {
        m_subIters[0] = it;
    }


    /*--------------------------------------------------------------------------
     * State machine.
     *--------------------------------------------------------------------------
     */

    /**
     * State: iterator is done or closed.
     */
    private static final byte ST_DONE = 0;

    /**
     * State: looking for an start element symbol
     */
    private static final byte ST_START_ELEMENT = 1;

    /**
     * State: iterating  within the mapped element.
     */
    private static final byte ST_IN_ELEMENT = 2;

    /**
     * State: iterating  within the mapped  attribute.
     */
    private static final byte ST_IN_ATTRIBUTE = 3;

    /**
     * Current step of the fetch state machine, one of the ST_ constants above.
     */
    private byte m_state;

    /**
     * The token source
     */
    private TokenIterator m_element;

    /**
     * Filter applied to each attribute; null accepts them all.
     */
    private NodeTest m_nodeTest;


    /*--------------------------------------------------------------------------
     * Iterator implementation
     *--------------------------------------------------------------------------
     */

    /**
     * Initialize the iterator state.
     */
    protected final void init() throws XQueryException
    {
        // The producer slot must hold exactly one input.
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);

        // Cleared so that close only closes a stream opened, or borrowed, during this run.
        m_element = null;
        m_state = ST_START_ELEMENT;
    }

    /**
     * Closes the element stream too, which is either a source opened here or the producer itself
     * when it streamed the element tokens directly.
     */
    public void close() throws XQueryException
    {
        m_state = ST_DONE;
        if (m_element != null) {
          m_element.close();
        }
        // Generic cleanup runs after the element stream is closed.
        genericClose();
    }


    /**
     * Advance to the next token.
     */
    protected final Token fetchNext() throws XQueryException
    {
        // Loops so that skipped attributes or state changes fall through to another read instead
        // of returning.
        while (true) {
            switch (m_state) {
                // Inside the element: drop to the attribute scan below the switch.
                case ST_IN_ELEMENT:
                    break;

                case ST_START_ELEMENT:
                    // Only peeks, so a streamed element's begin token remains available to be
                    // consumed through m_element below.
                    Token tok = m_subIters[0].peekNext();

                    // An empty producer yields no attributes.
                    if (tok == null) {
                        m_subIters[0].close();
                        m_state = ST_DONE;
                        return null;
                    }

                    switch (tok.getKind()) {
                        // For a whole node, the producer is consumed and closed at once, and its
                        // content is read from a separately opened source.
                        case Token.Kind.FULL_NODE:
                            m_subIters[0].next();
                            m_subIters[0].close();

                            FullNodeToken fnt = (FullNodeToken)tok;
                            // Only elements have attributes; any other whole node ends the
                            // iteration with no output.
                            if (fnt.getBeginKind() == Token.Kind.BEGIN_ELEMENT) {
                                m_element = fnt.getSource(false);
                                m_element.open();
                            } else {
                                m_state = ST_DONE;
                                return null;
                            }
                            break;

                        case Token.Kind.BEGIN_ELEMENT:
                            // A streamed element is read from the producer itself, so m_element
                            // and m_subIters[0] are the same iterator.
                            m_element = m_subIters[0];
                            break;

                        default:
                            m_state = ST_DONE;
                            return null;
                    }

                    // Consumes the begin-element token, whichever source was chosen.
                    m_element.next();

                    tok = m_element.peekNext();
                    // Namespace tokens come before the attributes and are passed over; the loop
                    // stops at the first other token.
                    while (tok.getKind() == Token.Kind.NAMESPACE)
                    {
                        m_element.next();
                        tok = m_element.peekNext();
                    }
                    // The break leaves the switch, and the attribute scan below reads the first
                    // token after the namespaces.
                    m_state = ST_IN_ELEMENT;
                    break;

                case ST_IN_ATTRIBUTE:
                    // Passes through the content of a matched streamed attribute; its end token is
                    // still returned, and the scan then resumes.
                    tok = m_element.next();
                    if (tok.getKind() == Token.Kind.END_ATTRIBUTE)
                        m_state = ST_IN_ELEMENT;
                    return tok;

                // Once done, every further call returns null.
                case ST_DONE:
                    return null;

                default:
                    throw new IllegalStateException();
            }

            // iterate over tokens within one element
            Token tok = m_element.next();
            // Each pass reads one token of the element. A rejected attribute loops back to read
            // the next one, and any non-attribute token sets ST_DONE, so the next pass returns
            // null.
            switch (tok.getKind())
            {
                case Token.Kind.FULL_NODE:
                    FullNodeToken fnt = (FullNodeToken)tok;
                    // A whole attribute node is returned as a single token, so no attribute state
                    // is needed.
                    if (fnt.getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE)
                    {
                        if (m_nodeTest == null ||
                            MatchIterator.doNodeTest(m_nodeTest,fnt,m_staticContext))
                        {
                            return tok;
                        }
                    }
                    else
                    {
                        // A whole child that is not an attribute means the attributes are over.
                        m_state = ST_DONE;
                    }
                    break;

                // A streamed attribute that matches is returned as its begin token, and the
                // following calls deliver the rest through ST_IN_ATTRIBUTE.
                case Token.Kind.BEGIN_ATTRIBUTE:
                  if (m_nodeTest == null ||
                        MatchIterator.doNodeTest(m_nodeTest,tok,m_staticContext))
                  {
                      // deliver the tokens of this attribute next
                      m_state = ST_IN_ATTRIBUTE;
                      return tok;
                  }
                  else
                  {
                        // A rejected streamed attribute is consumed up to and including its end
                        // token, so the scan resumes at the next sibling.
                        while (tok.getKind() != Token.Kind.END_ATTRIBUTE)
                            tok = m_element.next();
                  }
                  break;
                // For example, a text or child element token after the attributes stops the scan,
                // and the remaining element content is not read.
                default:
                    // any other token ends the attributes of the element
                    m_state = ST_DONE;
            }
        }
    }

    /**
     * Adds the node test to the plan graph only when one is set.
     */
    public void draw(Grapher g)
    {
        super.draw(g);
        if (m_nodeTest != null)
        {
            g.attribute(getName(), "nodeTest", m_nodeTest.toString());
        }
    }
}
