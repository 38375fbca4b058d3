package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.EmptyIterator;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.xdbc.Context;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * Root function in the xquery data data model. Returns 
 * the top most node of the current one. 
 */
public final class Root extends FirstOrderIterator {
    /**
     * True until the first fetchNext call; it also tells deinit whether m_root may have been set.
     */
    private boolean m_first;
    private TokenIterator m_root;
    
	public Root(
		Context staticContext,
		Context dynamicContext,
		TokenIterator[] subIters)
    {
		super(staticContext, dynamicContext, subIters);
	}
    
    /**
     * Initializes the iterator; the root is looked up on the
     * first call to fetchNext.
     */
    protected final void init() throws XQueryException {
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
        m_first = true;
    }
    
    /**
     * Returns the top most node from the data model.
     * The rootnode is dependent on the information found in 
     * the current node; i.e. the datasource of the node
     * gives the root node. 
     */
    protected final Token fetchNext() throws XQueryException {
        if (m_first) {
            m_first = false;
            Token t = m_subIters[0].peekNext();
            // if the subexpression is null, there is no root
            if (t == null) {
                return null;
            }
            // if the current token is a document token, we know 
            // that all children of it are already in a stream.
            
    		if (Token.Kind.BEGIN_DOCUMENT != t.getKind()) { 
    		    // For anything other than the document kind, the root is found by climbing parents
    		    // in the node's data source until getParent returns null.
    		    Identifier id = (Identifier) ((NodeToken)t).getID();
    		    DataSource ds = id.getDataSource();
    		    
                Identifier next = ds.getParent(id);
                
                while (next != null) {
                    id=next;
                    next = ds.getParent(id);
                } 
    		    // The root is returned as a single node here, so any later call gets nothing.
    		    m_root = EmptyIterator.INSTANCE;
    		    return ds.getNode(id);
    		} else {
    			// For the document kind, the input item itself is the root and is streamed through
    			// unchanged.
    			m_root = new ItemIterator(m_subIters[0]);
    		    m_root.open();
    		}
        } 
        return m_root.next();
    }
    
    /** closes the root iterator if one was opened. 
     */
    protected final void deinit() throws XQueryException {
        // A null m_root means fetchNext returned early on empty input, so there is nothing to
        // close.
        if (!m_first && m_root != null) {
            m_root.close();
        }
    }
    
}
