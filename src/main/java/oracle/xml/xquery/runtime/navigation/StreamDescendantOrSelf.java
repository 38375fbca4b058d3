package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * 
 * StreamDescendantOrSelf just creates a StreamDescendant with m_self=true
 *
 */
public class StreamDescendantOrSelf extends StreamDescendant {

    /**
     * Returns root and all descendants.
     *  
     */
    public StreamDescendantOrSelf(
        Context staticContext,
        Context dynamicContext,
        TokenIterator[] subIters
    ) {
       // Passing a null node test returns every node.
       this(staticContext, dynamicContext, subIters, null);
    }

    /**
     * Returns root and all descendants matching nodeTest.
     */
    public StreamDescendantOrSelf(
        Context staticContext,
        Context dynamicContext,
        TokenIterator[] subIters,
        NodeTest nodeTest)
    {
    	// The self flag makes the input node itself a candidate result when it matches the node
    	// test.
    	super(staticContext, dynamicContext, subIters,true,nodeTest);
    }
}
