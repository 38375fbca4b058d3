/*
 * Streams the nodes of the first sub-iterator and drops each node whose identifier also appears in
 * the second. Both inputs must arrive in ascending identifier order, because each cursor only
 * moves forward by compareTo. fetchNext runs a state machine. ST_INITIAL picks a plan, ST_IN_NODE
 * forwards the tokens of one kept node through m_currentNode, and ST_FIND_NEXT calls bindNextNode
 * to skip excluded nodes and bind the next kept one. ST_NO_EXCLUDE passes the rest of the first
 * input through once no exclusions remain.
 */
package oracle.xml.xquery.runtime.sequences;

import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.PolymorphicFunctions;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Except - Set operator excluding all nodes of the first stream whose
 * identifier is present in the second stream.
 * Both streams are walked in parallel, ordered by node identifier.
 */
public final class Except extends FirstOrderIterator {
    /**
     * Discards whole items from either input without returning their tokens.
     */
    private final ItemIterator m_skipper;
    private final ItemIterator m_currentNode;
    /**
     * The smallest exclusion identifier not yet passed. It is peeked from the second input but not
     * consumed, and it is null once that input is exhausted, which ends all filtering.
     */
    private Identifier m_nextExclusion = null;
    private static final short ST_DONE = 0;
    private static final short ST_INITIAL = 1;
    private static final short ST_NO_EXCLUDE = 2;
    private static final short ST_FIND_NEXT = 3;
    private static final short ST_IN_NODE = 4;
    private short m_state = ST_DONE;

    public Except(Context ctx, Context aCtx, TokenIterator[] aSubIters) {
        super(ctx, aCtx, aSubIters);
        m_skipper = new ItemIterator();
        m_currentNode = new ItemIterator();
    }

    protected final void init()
        throws XQueryException
    {
        super.init();

        if (XQRL.DEBUG_RUNTIME) {
            assertArity(2, 2);
        }

        m_state = ST_INITIAL;
        m_nextExclusion = null;
    }

    protected final void deinit() {
        m_nextExclusion = null;
    }

    protected final Token fetchNext()
        throws XQueryException
    {

        while (true) {
            switch (m_state) {
                case ST_DONE :
                    return null;

                case ST_NO_EXCLUDE :
                    return m_subIters[0].next();

                // An empty second input excludes nothing, so the first input is passed through
                // untouched.
                case ST_INITIAL : {
                    if (!m_subIters[1].hasNext()) {
                        if (!m_subIters[0].hasNext()) {
                            m_state = ST_DONE;
                            return null;
                        } else {
                            m_state = ST_NO_EXCLUDE;
                            return m_subIters[0].next();
                        }
                    } else { //[m_subIters[1].hasNext()]
                        initExclusion();
                        m_state = bindNextNode();
                        continue;
                    }
                }

                // Forwards the tokens of the bound node until it is exhausted, then falls through
                // to bind the next one.
                case ST_IN_NODE : {
                    final Token node = m_currentNode.next();
                    if (node != null) {
                        return node;
                    }
                    m_currentNode.close();
                    m_state = ST_FIND_NEXT;
                }
                // fall through
                case ST_FIND_NEXT : {
                    m_state = bindNextNode();
                    break;
                }
                default :
                    throw new IllegalStateException();
            }
        }
    }

    private void initExclusion()
        throws XQueryException
    {
        // Only peeks, so the first exclusion stays in the second input; findNextExclusion later
        // consumes it as an equal duplicate.
        m_nextExclusion = ((NodeToken) m_subIters[1].peekNext()).getID();
    }

    /**
     * realize the next node result
     *
     * @return the state after a new node is bound
     * @throws XQueryException
     */
    private short bindNextNode()
        throws XQueryException
    {
        // For first ids 1, 2, 3, 4 and second ids 2, 2, 4, this binds 1, skips 2, moves the
        // exclusion to 4 and binds 3, then skips 4 and returns ST_DONE, so the result is 1 and 3.
        while (m_subIters[0].hasNext()) {
            Identifier nextIdentifier = ((NodeToken) m_subIters[0].peekNext()).getID();
            while (m_nextExclusion != null
                    && nextIdentifier.compareTo(m_nextExclusion) > 0) {
                // advance the exclusion up to the current node
                m_nextExclusion = findNextExclusion();
            }
            if (m_nextExclusion == null) {
                if (m_subIters[0].hasNext()) {
                    return ST_NO_EXCLUDE;
                } else {
                    return ST_DONE;
                }
            } else {
                // When several nodes in the first input share the exclusion's identifier, all of
                // them are dropped.
                while (nextIdentifier.equals(m_nextExclusion)) {
                    //delete all equals, continue running
                    m_skipper.skipItem(m_subIters[0]);
                    if (!m_subIters[0].hasNext()) {
                        // we have nothing left!
                        return ST_DONE;
                    }
                    nextIdentifier = ((NodeToken) m_subIters[0].peekNext()).getID();
                }
                // After the run of equal nodes, the next node lies either below the exclusion and
                // is kept, or above it and sends the outer loop to advance the exclusion.
                if (m_nextExclusion == null
                        || nextIdentifier.compareTo(m_nextExclusion) <= 0) {
                    // the next node is not excluded and is bound below
                    break;
                }
                // The next node is now past the exclusion, so the loop advances the exclusion
                // cursor again.
            }
        }
        // Reached after a break with a kept node waiting, or when the first input ran out while
        // nodes were being skipped.
        if (m_subIters[0].hasNext()) {
            m_currentNode.bind(m_subIters[0]);
            m_currentNode.open();
            return ST_IN_NODE;
        } else{
            return ST_DONE;
        }
    }

    /**
     * Consumes the items in the second input that repeat m_nextExclusion and returns the first
     * identifier that differs, or null when the second input runs out.
     */
    private Identifier findNextExclusion()
        throws XQueryException
    {
        Identifier nextIdentifier;
        if (m_subIters[1].hasNext()) {
            nextIdentifier = ((NodeToken) m_subIters[1].peekNext()).getID();
        } else {
            nextIdentifier = null;
        }

        //skip & exhaust possible duplicates
        while (nextIdentifier != null
                && nextIdentifier.equals(m_nextExclusion)) {
            m_skipper.skipItem(m_subIters[1]);
            if (m_subIters[1].hasNext()) {
                nextIdentifier = ((NodeToken) m_subIters[1].peekNext()).getID();
            } else {
                nextIdentifier = null;
            }
        }
        return nextIdentifier;
    }

    public static final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface {
        public XQueryType returnType(FirstOrderExpression expr, boolean onAttribute) {
            XQueryType argType = ((Expression) expr.getArguments().get(0)).returnType(onAttribute);
            switch(argType.quantifier())
            {
                // Except can remove every node, so exactly-one becomes optional and one-or-more
                // becomes zero-or-more; other quantifiers are returned unchanged.
                case XQueryType.QUANT_ONE:
                    return XQueryType.of(argType.primeType(), XQueryType.QUANT_QUES);
                case XQueryType.QUANT_PLUS:
                    return XQueryType.of(argType.primeType(), XQueryType.QUANT_STAR);
                default:
                    return argType;
            }
        }
    }
}
