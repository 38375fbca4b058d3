/*
 * Streams the nodes reached from each input item through a chain of child steps, with one node
 * test per step, and delivers the tokens of each node found at the last step. Level 0 is the input
 * sequence, and level i holds the children of the node matched at level i-1. m_element keeps a
 * token source per level and m_levelCounter tracks the current level. The state machine moves
 * between descending into a matched node (ST_NAV_SEQUENCE), scanning siblings for a match
 * (ST_FIND_MATCH) and streaming a result node (ST_DELIVER). When a level-0 node carries an
 * identifier whose data source is thick, the walk switches to ST_STORED_NODE, which moves by
 * identifiers through the data source instead of reading tokens.
 */
package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.FullNodeToken;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Navigates along a path of child steps, applying one node test per step.
 */
public class ChildPath extends FirstOrderIterator implements NodeTestInterface
{
    /**
     * With no tests, the level arrays are built lazily in init as a single step that accepts any
     * node.
     */
    public ChildPath(Context sCntx, Context cntx, TokenIterator[] subIters)
    {
        this(sCntx, cntx, subIters, (NodeTest[])null);
    }

    /**
     * Builds a one-step path whose only test is the given one.
     */
    public ChildPath(Context sCntx, Context cntx, TokenIterator[] subIters, NodeTest test)
    {
        // Delegating with a null array skips initSupport, which setNodeTest then runs on the
        // one-element array.
        this(sCntx,cntx,subIters, (NodeTest[])null);
        setNodeTest(test);
    }

    /**
     * Replaces the whole path with a single child step and resizes the level arrays to match.
     */
    public void setNodeTest(NodeTest test)
    {
        // A null test is kept as a one-step path whose step accepts every node.
        m_nodeTest = new NodeTest[1];
        m_nodeTest[0] = test;
        initSupport();
    }

    /**
     * @param subIters is the input to this iterator, test holds one node test per child step
     */
    public ChildPath(Context sCntx, Context cntx, TokenIterator[] subIters, NodeTest[] test)
    {
        // A null test array leaves the level arrays unset until setNodeTest or init creates them.
        super(sCntx, cntx, subIters );
        m_nodeTest = test;
        // Helper used to skip whole streamed items that are not returned.
        m_skip     = new ItemIterator();
        // support for the case when the source is never opened
         if (m_nodeTest != null)
            initSupport();
    }

    /**
     * Sizes the per-level arrays as one slot per step plus the input level; for example, two tests
     * give three slots, and results are delivered at level 2.
     */
    private final void initSupport()
    {
        // The extra slot is level 0, the input sequence itself.
        int n = m_nodeTest.length + 1;
        m_element     = new TokenIterator[n];
        m_needToClose = new boolean[n];
        // The deepest level is where matching nodes are returned.
        m_resultLevel = m_nodeTest.length;
    }

    /**
     * The clone shares the same node test array, and init rebuilds its per-level state.
     */
    public TokenIterator clone(CloningContext cc)
        throws CloneNotSupportedException
    {
        ChildPath it = new ChildPath(cc.getContext(),
                           m_staticContext,
                           cc.getCloneFor(m_subIters),
                           m_nodeTest);
        it.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        it.setFrom(this);
        return it;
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
     * State: iterating  within the mapped element.
     */
    private static final byte ST_NAV_SEQUENCE = 1;

    /**
     * State: looking for a node test match.
     */
    private static final byte ST_FIND_MATCH = 2;

    /**
     * State: delivering sub-sequence / partial match.
     */
    private static final byte ST_DELIVER = 3;

    /**
     * State: traversing a thick data source
     */
    private static final byte ST_STORED_NODE = 4;

    private byte m_state;

    /**
    * The token source
    */
    private TokenIterator[] m_element;
    /**
    * Remembers elements that need to be closed
    */
    private boolean[] m_needToClose;

    /**
     * The level at which matching nodes are delivered.
     */
    private int m_resultLevel;

    /**
     * Keep the current stack level
     */
    private int m_levelCounter;

    /**
     * An array of node tests.
     */
    private NodeTest[] m_nodeTest;

    /*
        helps skipping elements that are not returned
    */
    private ItemIterator m_skip;

    /**
     * The current datasource
     */
     private DataSource m_dataSource;
    /**
     * Keeps the identifiers while traversing the data store
     */
    private Identifier[] m_nodeStack;

    /**
     * Initialize the iterator state.
     */
    protected final void init() throws XQueryException
    {
        // The path takes exactly one input sequence.
        if (XQRL.DEBUG_RUNTIME)
            assertArity(1, 1);

        // Covers the constructors that had no tests, turning them into one step that matches any
        // child.
        if (m_element == null)
            setNodeTest(null);

        // No level starts out owning an opened source.
        for (int i = 0; i < m_needToClose.length; i++)
            m_needToClose[i] = false;
        // The walk always starts on the input sequence at level 0.
        m_element[0] = m_subIters[0];
        m_state = ST_NAV_SEQUENCE;
        m_levelCounter = 0;
    }

    /**
     * Free the iterator state.
     */
    protected final void deinit() throws XQueryException
    {
        // Closes only the sources this iterator opened itself; levels that share a parent's stream
        // are not closed here.
        m_state = ST_DONE;
        // Bounds cover the input level plus one slot per step.
        for (int i = 0; i < m_nodeTest.length + 1; i++)
            if (m_needToClose[i])
            {
                m_element[i].close();
                m_needToClose[i] = false;
            }
        // Drops references to the stored data so a later run starts fresh.
        m_dataSource = null;
        clearNodeStack();
    }

    /**
     * Clears the stored identifiers but keeps the array for reuse.
     */
    private void clearNodeStack()
    {
        if (m_nodeStack != null)
        {
            for(int i = 0;i < m_nodeStack.length;i++)
                m_nodeStack[i] = null;
        }
    }

    /**
     * Advance to the next XDM node.
     */
    protected final void doSkip() throws XQueryException
    {
        // While a result node is streaming, skipping moves its source to the next node and lowers
        // the level count, returning to match-finding once the count is back at or below the
        // result level.
        if (m_state == ST_DELIVER)
        {
            // Skipping only applies to the result-level source; any other state uses the generic
            // skip.
            m_element[m_resultLevel].skipToNextNode();
            if (--m_levelCounter <= m_resultLevel)
                m_state = ST_FIND_MATCH;
        }
        else
            defaultSkipToNextNode();
    }

    /**
     * Advance to the next token.
     */
    protected final Token fetchNext() throws XQueryException
    {
        // Each pass handles one state; transitions break back into the loop, and only results or
        // the end return.
        while (true)
        {
            switch (m_state)
            {
                // Forwards the tokens of a matched node and counts nesting depth on top of the
                // result level. A begin token raises the count and its end token lowers it, so the
                // state returns to matching once the node's end token has been passed; a
                // whole-node token changes nothing and returns in one call.
                case ST_DELIVER:
                    Token tok = m_element[m_resultLevel].next();
                    short kind = tok.getKind();
                    // Nested tokens open a subtree and end tokens close one, so the counter tracks
                    // depth inside the delivered node.
                    if (Token.Kind.isNested(kind))
                        m_levelCounter++;
                    else if (Token.Kind.isEnd(kind))
                        m_levelCounter--;
                    // Back at the result level means the node is complete and its siblings can be
                    // tested.
                    if (m_levelCounter == m_resultLevel)
                        m_state = ST_FIND_MATCH ;
                    return tok;

                // Returns matches from a stored node one at a time; when they run out, the walk
                // goes back to the input sequence.
                case ST_STORED_NODE:
                    tok = findStoredNodeMatch();
                    if (tok == null)
                    {
                        m_state = ST_NAV_SEQUENCE;
                        break;
                    }
                    return tok;

                // Scans the children at the current level for the first node passing that level's
                // test. Level i uses test i-1, because level 0 is the input and is never tested.
                case ST_FIND_MATCH:
                    boolean match = false;
                    // A null token or a non-node token, such as the parent's end token, means no
                    // further candidates at this level.
                    tok = m_element[m_levelCounter].peekNext();
                    kind = tok != null ? tok.getKind() : -1;
                    // A null test at this step accepts the first node.
                    while (!match && tok != null && Token.Kind.isNode(kind))
                    {
                        if (m_nodeTest[m_levelCounter - 1] == null ||
                                MatchIterator.doNodeTest(m_nodeTest[m_levelCounter - 1],
                                                         tok, m_staticContext, kind))
                            match = true;
                        else
                        {
                            // A whole-node token is passed in one step; a streamed node is skipped
                            // through to its end by the skip helper.
                            if (kind == Token.Kind.FULL_NODE)
                                m_element[m_levelCounter].next();
                            else
                                m_skip.skipItem(m_element[m_levelCounter]);
                            tok = m_element[m_levelCounter].peekNext();
                            kind = tok.getKind();
                        }
                    }

                    // A match at the last step is streamed out; a match at an earlier step is
                    // descended into.
                    if (match)
                    {
                        if (m_levelCounter == m_resultLevel)
                            m_state = ST_DELIVER;
                        else
                            m_state = ST_NAV_SEQUENCE;
                    }
                    else
                    {
                        // No match among this parent's children, so the rest of the parent is
                        // skipped and the walk climbs one level.
                        m_element[m_levelCounter].skipToNextNode();
                        decreaseLevel();
                        // At the input level, the walk either continues with the next input item
                        // or ends.
                        if (m_levelCounter == 0)
                        {
                            if (m_element[m_levelCounter].hasNext())
                                m_state = ST_NAV_SEQUENCE;
                            else
                            {
                                m_state = ST_DONE;
                                return null;
                            }
                        }
                    }
                    break;

                // Descends into the next node of the current level. It first pops levels whose
                // source is exhausted, then pushes a new level when the node is an element or
                // document.
                case ST_NAV_SEQUENCE:

                    /*******************************
                        Handle End of element or sequence
                    *******************************/

                    while (!m_element[m_levelCounter].hasNext())
                    {
                      // With the input sequence exhausted, the whole iteration is done.
                      if (m_levelCounter == 0)
                      {
                          m_state = ST_DONE;
                          return null;
                      }
                      // A finished child source is closed if this iterator opened it, then its
                      // parent level resumes.
                      decreaseLevel();
                    }

                    /*******************************
                        Handle tokens from data source
                    *******************************/

                    tok = m_element[m_levelCounter].peekNext();
                    // The loop above leaves a token available at this level, so a token is present
                    // here.
                    kind = tok.getKind();

                    boolean pushed = false;
                    NodeToken nt = null;
                    switch (kind)
                    {
                        // A whole node is consumed first; its children are then read from a source
                        // opened on it.
                        case Token.Kind.FULL_NODE:
                            m_element[m_levelCounter].next();
                            // getStore may switch the walk to the stored data source, and in that
                            // case no token level is pushed.
                            if (getStore((NodeToken)tok))
                                break;
                            // Only elements and documents have children to descend into; other
                            // whole nodes are simply passed.
                            short fk = ((FullNodeToken)tok).getBeginKind();
                            if (fk == Token.Kind.BEGIN_ELEMENT || fk == Token.Kind.BEGIN_DOCUMENT)
                            {
                                pushed = true;
                                int in = m_levelCounter + 1;
                                // The new level gets its own source positioned at the node's begin
                                // token and is flagged so that it is closed on the way back up.
                                m_element[in] = ((FullNodeToken)tok).getSource(false);
                                m_element[in].open();
                                m_needToClose[in] = true;
                            }
                            break;

                        // For a streamed element or document, the child level reads from the same
                        // token stream as its parent.
                        case Token.Kind.BEGIN_DOCUMENT:
                        case Token.Kind.BEGIN_ELEMENT:
                            nt = (NodeToken)tok;
                            // When the stored path is taken, the streamed copy of the node is
                            // skipped as one item.
                            if (getStore(nt))
                            {
                                m_element[m_levelCounter].skipItems(1);
                                break;
                            }
                            // Use the same subiterator -> peek works
                            pushed = true;
                            // Sharing the stream means peeks at either level see the same next
                            // token, and the level is not flagged for closing.
                            m_element[m_levelCounter + 1] = m_element[m_levelCounter];
                            break;

   /*******************************
                     We deal with structural elements derived from other
                     types and skip the other elements
                    *******************************/      // other tokens

                        default:
                            // Nested tokens that are not elements or documents are skipped as a
                            // whole item.
                            if (Token.Kind.isNested(kind))
                            {
                                // skip embedded elements
                                m_skip.skipItem(m_element[m_levelCounter]);
                            }
                            else
                            {
                                // A plain token is consumed; an end token means the node at this
                                // level is finished, so the level is popped.
                                m_element[m_levelCounter].next();
                                if (Token.Kind.isEnd(kind))
                                    decreaseLevel();
                            }
                            break;
                    } //switch

                    // Nothing was pushed, so the loop returns to this state to look at the next
                    // token.
                    if (!pushed)
                        break;

                    // skip the begin token that has passed the test already,
                    // then skip the attributes that follow an element's begin token
                    if (((NodeToken)m_element[++m_levelCounter].next()).getKind() ==
                        Token.Kind.BEGIN_ELEMENT)
                    {
                        // Attributes and namespaces are not children, so they are consumed before
                        // the child tests run.
                        boolean skip = true;
                        while (skip)
                        {
                            // Reads on until the first token that is not a namespace or an
                            // attribute.
                            tok = m_element[m_levelCounter].peekNext();
                            kind = tok.getKind();
                            switch (kind)
                            {
                                case Token.Kind.NAMESPACE:
                                    m_element[m_levelCounter].next();
                                    break;

                                // A whole attribute is one token; any other whole node is the
                                // first child, and the skipping stops.
                                case Token.Kind.FULL_NODE:
                                    if (((FullNodeToken)tok).getBeginKind() == Token.Kind.BEGIN_ATTRIBUTE)
                                        m_element[m_levelCounter].next();
                                    else
                                        skip = false;
                                    break;

                                // A streamed attribute is skipped through to its end token.
                                case Token.Kind.BEGIN_ATTRIBUTE:
                                    m_skip.skipItem(m_element[m_levelCounter]);
                                    break;

                                default:
                                    skip = false;
                            }
                        }
                    }
                    // The new level now sits at its first child, ready to be tested.
                    m_state = ST_FIND_MATCH;
                    break;

                default:
                    throw new IllegalStateException();
            }
        }
    }
    /*
     *  At the first level, records the node's identifier and switches to
     *  traversing its data source if that source is thick
     */
    private final boolean getStore(NodeToken nt)
    {
        // Only input-level nodes can switch to stored traversal. The identifier and data source
        // are recorded even when the source is not thick.
        if (m_levelCounter == 0)    //may only happen at the first level
    {
            Identifier id = nt.getID();
            if (id != null)
            {
                // The identifier stack is allocated once, with one slot per level.
                if (m_nodeStack == null)
                    m_nodeStack = new Identifier[m_nodeTest.length + 1];
                m_nodeStack[m_levelCounter] = id;
                m_dataSource = id.getDataSource();

                // Only a thick data source is walked by identifier; any other source keeps the
                // token path.
                if (m_dataSource.getKind() == DataSource.Kind.THICK)
                {
                    m_state = ST_STORED_NODE;
                    return true;
                }
            }
        }
        return false;
    }

    /*
     *  This routine traverses a stored data source without producing intermediate items.
     *    Yet, it sort of replicates the full axis iterator logic . To avoid excessive overhead,
     *   let's avoid traversing deeply nested sequences and call this routine instead
     */
    private final Token findStoredNodeMatch() throws XQueryException
    {
        // Walks the stored tree depth first by identifiers and returns each node at the result
        // level that passes every step. For example, with the tests a and b, it goes to the first
        // child and, if that child passes a, to the grandchild tested with b. After a result, the
        // next call looks for the next sibling passing b, and when none is left it climbs up to
        // the next sibling passing a.
        Identifier id = null;
        while (true)
        {
    /**
     * See if we can go  deeper and still get a match
     */
            if (m_levelCounter < m_resultLevel &&
                ((id = m_dataSource.getFirstChild(m_nodeStack[m_levelCounter])) != null))
            {
                m_nodeStack[++m_levelCounter] = id;
                Token tok = getMatch();
                if (tok != null)
                {
                    if (m_levelCounter == m_resultLevel)
                        return tok;
                    continue;
                }
            }
    /**
     * Let's get back and return matching  next sibling
     */
            if (m_levelCounter == 0)
                return null;
            // Moves to the next sibling passing this level's test, popping levels whose siblings
            // have run out; reaching the input level ends the stored walk.
            while (true)
            {
                // The data source applies the node test itself, so the sibling it returns already
                // matches this level.
                id = m_dataSource.getNextSibling(m_nodeStack[m_levelCounter],
                                                 m_nodeTest[m_levelCounter-1],
                                                 m_staticContext);
                if (id != null)
                    break;
                // No sibling left at this level, so the search resumes from the parent's next
                // sibling.
                m_levelCounter--;
                if (m_levelCounter == 0)
                    return null;
            }
            // A matched sibling below the result level is descended into on the next pass of the
            // outer loop.
            m_nodeStack[m_levelCounter] = id;

            // At the result level the sibling is already filtered, so its node is returned
            // directly.
            if (m_levelCounter == m_resultLevel)
                return m_dataSource.getNode(id);
        }
    }

    /**
     * Loads the node at the top of the identifier stack and returns it only if it passes the test
     * for its level; a null test accepts it.
     */
    private Token getMatch() throws XQueryException
    {
        NodeToken nt = m_dataSource.getNode(m_nodeStack[m_levelCounter]);
        // A failed test returns null, and the caller then searches the node's siblings instead of
        // descending.
        if  (m_nodeTest[m_levelCounter-1] == null ||
             MatchIterator.doNodeTest(m_nodeTest[m_levelCounter-1],
                                                 nt, m_staticContext, nt.getKind()))
             return nt;
        return null;
    }

    /**
     * Pops a level, first closing its source if this iterator opened it, so streams shared with
     * the parent stay open.
     */
    private void decreaseLevel() throws XQueryException
    {
        // The flag is reset so the slot can be reused by a later push.
        if (m_needToClose[m_levelCounter])
        {
            m_element[m_levelCounter].close();
            m_needToClose[m_levelCounter] = false;
        }
        m_levelCounter--;
    }

    /**
     * Adds one graph attribute per step that has a test, labelled with the step index.
     */
    public void draw(Grapher g)
    {
        super.draw(g);
        if (m_nodeTest != null)
        {
            // Steps with a null test are left out of the graph.
            for (int i = 0; i < m_nodeTest.length; i++)
                if (m_nodeTest[i] != null)
                    g.attribute(getName(), "nodeTest_" + i, m_nodeTest[i].toString());
        }
    }
}
