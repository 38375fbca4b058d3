/*
 * Drives a wrapped join once per block of left items. fetchNext moves from state 0 (init), through
 * opening the left input, to S_READ_K_ITEMS. There readK buffers a block into m_leftBuf, evaluates
 * every parameter expression per block position and binds the results as constants. The wrapped
 * join is then opened over the block and the chosen right input, and S_RETURN streams its tokens
 * until it is exhausted, when the next block is read. The parameter, input and constant variables
 * are arrays indexed by parameter, then block position, then occurrence.
 */
package oracle.xml.xquery.runtime.join;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.runtime.core.ConstantIterator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.runtime.core.RTVariable;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.tokens.TokenFactory;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/*
 * Reads the left input in blocks of k items, evaluates the join parameter
 * expressions for every item of the block and binds the resulting constant
 * values to the parameter variables before running the wrapped join on the block.
 * If a join parameter has no value for any item of the block, the block is joined
 * with an empty right input.
 */
public final class ParamPassingJoinIterator extends CommonJoinIterator {
    
    public ParamPassingJoinIterator(Context runtimeContext,
            Context staticContext, TokenIterator leftInputIter,
            TokenIterator rightInputIter,
            RTVariable[][][] paramInputVariables,
            TokenIterator[][] paramIters,
            RTVariable[][][] paramVariables,
            PluggableJoinIterator joinIter) {

        super(runtimeContext, staticContext, leftInputIter, rightInputIter);
        m_joinIter = joinIter;
        // The block size m_k comes from the position dimension of the first parameter's variables,
        // so paramVariables needs at least one parameter and every parameter must have the same
        // number of positions.
        m_k = paramVariables[0].length;
        m_numJoinParams = paramIters.length;
        
        m_paramInputVars = paramInputVariables;
        m_paramIters = paramIters;
        m_paramVars = paramVariables;
        
    }
    
    @Override
    public void setTokenFactory(TokenFactory tf) {
        super.setTokenFactory(tf);
        // The wrapped join gets the same token factory, so the tokens it produces come from the
        // same factory as this iterator's.
        m_joinIter.setTokenFactory(tf);
    }

    /**
     * Each parameter row is cloned separately through the cloning context, so the clone's
     * variables and parameter expressions are the counterparts that the cloned join and inputs
     * use.
     */
    public TokenIterator clone(CloningContext cc) throws CloneNotSupportedException {
        RTVariable[][][] paramInputVariables = new RTVariable[m_paramInputVars.length][][];
        for (int i = 0 ; i < m_paramInputVars.length ; i++) {
            paramInputVariables[i] = cc.getCloneFor(m_paramInputVars[i]);
        }
        TokenIterator[][] paramIters = new TokenIterator[m_paramIters.length][];
        for (int i = 0 ; i < m_paramIters.length ; i++) {
            paramIters[i] = cc.getCloneFor(m_paramIters[i]);
        }
        RTVariable[][][] paramVariables = new RTVariable[m_paramVars.length][][];
        for (int i = 0 ; i < m_paramVars.length ; i++) {
            paramVariables[i] = cc.getCloneFor(m_paramVars[i]);
        }
        
        
        ParamPassingJoinIterator clone = new ParamPassingJoinIterator(
                cc.getContext(), 
                m_staticContext, 
                cc.getCloneFor(m_leftInputIter), 
                cc.getCloneFor(m_rightInputIter), 
                paramInputVariables, 
                paramIters, 
                paramVariables, 
                (PluggableJoinIterator)cc.getCloneFor(m_joinIter));
        clone.setTokenFactory(cc.getCloneFor(m_tokenFactory));
        clone.setFrom(this);
        return clone;
    }

    // runtime
    private static final int S_READ_K_ITEMS = 1;
    /**
     * Besides these two, fetchNext also handles 0 (run init, then open the left input), -1 (open
     * the left input without init) and -99 (left input exhausted).
     */
    private static final int S_RETURN = 2;
    
    // index features
    private final PluggableJoinIterator m_joinIter;
    private final int m_k;
    private final int m_numJoinParams;
    
    // operator parameters
    private final RTVariable m_paramInputVars[][][];
    private final TokenIterator m_paramIters[][];
    private final RTVariable m_paramVars[][][];
    
    // runtimestate
    private TokenIterator m_localRightInputIter;   
    /**
     * There is one constant iterator per parameter, position and occurrence; init creates them
     * once, and each block only replaces their values through setValue.
     */
    private ConstantIterator[][][] m_constIters;
    private TokenBuffer.Iterator[][][] m_iters;
    /**
     * Holds the start and end token offsets of block item k in m_leftBuf; it has m_k + 1 rows
     * because readK writes the next row's start along with the current row's end.
     */
    private int[][] m_itemOffsets;
    private TokenBuffer.Iterator m_kIter;
    
    // invariant subexpression evaluation state
    private Token[][] m_kpTokens;   // m_kpTokens[k][p] is the value of the p-th indexable invariant parameter after binding to the k-th item
    /**
     * Holds the last non-null value of each parameter seen in the current block, in position
     * order; it is reset at the start of every readK.
     */
    private Token[] m_nonnull; //A non-null token for every parameter null if there is none. 

   
    public void close() throws XQueryException {
        // In S_RETURN both the join and the left input are open; in -99 only the left input is
        // closed.
        switch (m_state) {
            case S_RETURN:
                m_joinIter.close();
                // fall through
            case -99:
                m_leftInputIter.close();
        }
        super.close();
    }

    protected Token fetchNext() throws XQueryException {
        for (;;) {
            switch (m_state) {
                // This is the terminal state, so every further call keeps returning null.
                case -99: return null;
                
                case 0:
                    init();
                    // fall through
                case -1:
                    m_leftInputIter.open();
                    // fall through
                case S_READ_K_ITEMS:
                    if (m_leftInputIter.hasNext()) {
                        boolean invalid = readK();
                        // The shared block iterator is re-positioned over the whole freshly
                        // buffered block before being handed to the join.
                        m_kIter.setPositions(m_leftBuf.getBeginIndex(), m_leftBuf.size());
                        // If a parameter had no value anywhere in the block, the join runs against
                        // an empty right input, so the block produces only what the join yields
                        // for an empty right side.
                        m_localRightInputIter = invalid ? EmptyIterator.INSTANCE : m_rightInputIter;
                        m_joinIter.setInputs(m_kIter, m_localRightInputIter);
                        m_joinIter.open();
                        m_state = S_RETURN;
                    } else m_state = -99;
                    break;
                case S_RETURN:
                    Token t;
                    // Join tokens are passed through until the join runs dry; the join is then
                    // closed before the next block rebinds its inputs.
                    if ((t = m_joinIter.next()) != null) return t;
                    m_joinIter.close();
                    m_state = S_READ_K_ITEMS;
                    break;
                default: throw new IllegalStateException();
            }
        }
    }
        
    protected void init() {
        super.init();
        
        //Create constant iterators for every join parameter and every occurrence
        m_constIters = new ConstantIterator[m_numJoinParams][m_k][];
        for (int i = 0 ; i < m_numJoinParams ; i++) {
            for (int k = 0 ; k < m_k ; k++) {
                ConstantIterator[] ci = new ConstantIterator[m_paramVars[i][k].length];
                for (int j = 0 ; j < ci.length ; j++) {
                    ci[j] = new ConstantIterator(m_context, m_staticContext, null);
                }
                m_constIters[i][k] = ci;
            }
        }
        // For example, m_k = 3 gives four offset rows; the extra row absorbs the start offset
        // written after the last item.
        m_itemOffsets = new int[m_k + 1][2];
        m_iters = new TokenBuffer.Iterator[m_numJoinParams][m_k][];
        m_kIter = m_leftBuf.iterator();
        m_kpTokens = new Token[m_k][m_numJoinParams];
        m_nonnull = new Token[m_numJoinParams];
    }
    
    /**
     * Returns true when some parameter has no value for any position of the block. Callers only
     * invoke it when the left input has another item, so at least one item is read.
     */
    private boolean readK() throws XQueryException {
        m_leftBuf.clear();
        int i = 0;
        while (i < m_k && m_leftInputIter.hasNext()) {
            m_itemIter.bind(m_leftInputIter);
            m_itemIter.open();
            m_leftBuf.addAll(m_itemIter);
            m_itemIter.close();
            // The end of item i is also the start of item i + 1. For example, items of 2 and 3
            // tokens give [0,2] and [2,5]. Row 0's start is never written here, so it stays at its
            // initial 0.
            m_itemOffsets[i+1][0] = m_itemOffsets[i][1] = m_leftBuf.size();
            ++i;
        }
        // A short final block fills the unused positions with the last real item's range. With m_k
        // = 4 and the two items above, positions 2 and 3 both become [2,5], so their parameter
        // expressions see the second item again.
        while (i < m_k) {
            m_itemOffsets[i][0] = m_itemOffsets[i - 1][0];
            m_itemOffsets[i][1] = m_itemOffsets[i - 1][1];
            ++i;
        }
        for (i = 0 ; i < m_numJoinParams ; i++) m_nonnull[i] = null;
        for (int k = 0 ; k < m_k ; k++) {
            for (i = 0 ; i < m_numJoinParams ; i++) {
                
                // Each occurrence of a parameter's input variable gets its own iterator over the
                // same item range, so the occurrences do not share a read position.
                TokenBuffer.Iterator[] iters = new TokenBuffer.Iterator[m_paramInputVars[i][k].length];
                for (int j = 0 ; j < iters.length ; j++) {
                    iters[j] = m_leftBuf.iterator(m_itemOffsets[k][0], m_itemOffsets[k][1]);
                    m_paramInputVars[i][k][j].bind(iters[j]);
                }
                m_iters[i][k] = iters;
                
                TokenIterator tit = m_paramIters[i][k];
                tit.open();
                // Only the first token of a parameter expression is used. It is materialized
                // before tit is closed, because it is kept past that point in m_kpTokens and
                // m_nonnull.
                Token token = tit.next();
                if (token != null) {
                    token = token.materialize();
                    m_nonnull[i] = token;
                }
                m_kpTokens[k][i] = token;
                tit.close();
            }
        }
        for (i = 0 ; i < m_numJoinParams ; i++) {
            // On this early return the parameter variables are not rebound; they keep the previous
            // block's constants while the join runs with an empty right input.
            if (m_nonnull[i] == null) return true;
        }
        //Bind the new constant values to the parameter variables.
        //In case of a null value for a specific occurrence the last non-null value of the parameter is used instead.
        for (i = 0 ; i < m_numJoinParams ; i++) {
            for (int j = 0 ; j < m_k ; j++) {
                Token token = m_kpTokens[j][i];
                ConstantIterator[] cons = m_constIters[i][j];
                for (int k = 0 ; k < cons.length ; k++) {
                    // A position whose value is null takes the parameter's last non-null value.
                    // For example, values [a, null, b] for one parameter bind a, b, b.
                    cons[k].setValue(token != null ? token : m_nonnull[i]);
                    m_paramVars[i][j][k].bind(cons[k]);
                }
            }
        }
        return false;
    }

}
