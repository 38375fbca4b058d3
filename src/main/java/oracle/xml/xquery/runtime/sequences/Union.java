/*
 * Merges two node sequences into one without duplicates, picking at each step the side whose next
 * distinct node has the smaller Identifier, so ascending inputs give ascending output.
 * findNextDistinctNode peeks past nodes whose IDs are already in m_foundNodes. findNextNode
 * decides which side to read next and caches the other side's head in m_nextProbable. fetchNext
 * streams the chosen node's tokens through m_currentNode. init resets the state and deinit
 * releases it.
 */
package oracle.xml.xquery.runtime.sequences;

import java.util.Set;
import java.util.TreeSet;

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

public final class Union extends FirstOrderIterator {
    /**
     * IDs of every node already chosen or cached as the other side's head; a node whose ID is here
     * is skipped, which is how a node present in both inputs appears only once.
     */
    private final Set<Identifier> m_foundNodes;
    private final ItemIterator m_skipper;
    private final ItemIterator m_currentNode;

    //State management
    private static final short ST_DONE = 0;
    private static final short ST_FIND_NEXT = 1;
    private static final short ST_INNODE = 2;

    /**
     * Index of the input being read; the other input is 1 - m_index.
     */
    private short m_index = -1;
    private short m_state = ST_DONE;

    /**
     * Set once the other side's head has been looked up. After that findNextNode keeps
     * m_nextProbable current instead of recomputing it, and a null value means that side is
     * exhausted.
     */
    private boolean m_probableCached = false;
    private Identifier m_nextProbable = null;

    public Union(Context context, Context sctx, TokenIterator[] iters) {
        super(context, sctx, iters);
        this.m_foundNodes = new TreeSet<>();
        this.m_skipper = new ItemIterator();
        this.m_currentNode = new ItemIterator();
    }

    protected final void init() throws XQueryException {
        super.init();
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(2, 2);
        }
        m_state = ST_FIND_NEXT;
        m_probableCached = false;
        m_nextProbable = null;
        m_foundNodes.clear();

        m_index = 0;
    }

    protected final void deinit() {
        m_foundNodes.clear();
        m_nextProbable = null;
    }

    protected final Token fetchNext() throws XQueryException {
    find:
        while (true) {
            switch (m_state) {
                case ST_DONE:
                    return null;
                 // A found node falls through into ST_INNODE, so its first token is returned on
                 // this call.
                 case ST_FIND_NEXT:
                    if (findNextNode()) {
                        m_state = ST_INNODE;
                     } else {
                        m_state = ST_DONE;
                        return null;
                    }
                case ST_INNODE:
                    Token tok;
                    tok = m_currentNode.next();
                    // The current node's tokens are used up, so it is closed and the loop looks
                    // for the next node.
                    if (tok == null) {
                        m_currentNode.close();
                        m_state = ST_FIND_NEXT;
                        continue find;
                    }

                    return tok;

                default:
                    throw new IllegalStateException();
            }
        }
    }

    private Identifier findNextDistinctNode(TokenIterator ti)
            throws XQueryException {
        NodeToken tok;

        // Only peeks, so the node stays at the head of its input to be read later through
        // m_currentNode, while its ID is recorded at once.
        tok = (NodeToken) ti.peekNext();
        while ((tok != null) && m_foundNodes.contains(tok.getID())) {
            m_skipper.skipItem(ti);
            tok = (NodeToken) ti.peekNext();
        }

        if (tok != null) {
            m_foundNodes.add(tok.getID());
            return tok.getID();
        }

        return null;
    }

    private boolean findNextNode() throws XQueryException {
        Identifier id;

        if (!m_probableCached) {
            m_probableCached = true;
            m_nextProbable = findNextDistinctNode(m_subIters[1 - m_index]);
        }

        id = findNextDistinctNode(m_subIters[m_index]);

        // If the cached head of the other side is smaller, switch sides and cache this node
        // instead; it stays unread at the head of its input. Example: with heads a1 and b1 and b1
        // smaller, B is read first and a1 becomes the cached head.
        if (id != null) {
            if ((m_nextProbable != null)
                && (m_nextProbable.compareTo(id) < 0)) {
                m_index = (short) (1 - m_index);
                m_nextProbable = id;
            }
        } else {
            // The current side is exhausted, so the cached node from the other side is read next;
            // when neither side has a node left, the union ends.
            if (m_nextProbable == null) {
                return false;
            }

            m_nextProbable = null;
            m_index = (short) (1 - m_index);
        }

        m_currentNode.bind(m_subIters[m_index]);
        m_currentNode.open();

        return true;
    }

    public static final class TypeCheck extends PolymorphicFunctions.TypeCheckInterface {
        public XQueryType returnType(
            FirstOrderExpression expr,
            boolean autoMatThem) {
            // The static type is the alternation of both argument types.
            return XQueryType.alternateOf(
                ((Expression)expr.getArguments().get(0)).
                    returnType(autoMatThem),
                ((Expression)expr.getArguments().get(1)).
                    returnType(autoMatThem));
        }
    }
}
