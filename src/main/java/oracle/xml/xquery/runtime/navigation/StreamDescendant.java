package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.adapter.beabinxml.util.UnsyncStack;
import oracle.xml.xquery.compiler.NodeTest;
import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.exceptions.XQuerySystemException;
import oracle.xml.xquery.iterators.FirstOrderIterator;
import oracle.xml.xquery.runtime.core.MatchIterator;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.IntStack;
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
 * This iterator is only once open. It streams nodes until the EOF.
 */
public class StreamDescendant extends FirstOrderIterator implements NodeTestInterface {
	/**
	 * States are saved on m_stateStack when a nested scan starts and popped when it ends, so
	 * ST_NODE, ST_MATCH and ST_SCANMAT can nest to any depth.
	 */
	private final static int 
        ST_DONE			= 0, // Done. All nodes returned 
        ST_SEQUENCE		= 1, // Consume a sequence of unrelated nodes 
        ST_NODE			= 2, // Consume a node including it subnodes 
        ST_NEWMATCH		= 3, // Freshly open sub-matching underneath an etree 
        ST_MATCH		= 4, // Match the node from within an etree stream 
		ST_SCANMAT		= 5, // Scan over a materialized list of tokens
		ST_DATASOURCE	= 6; // Scan over datasource nodes
        
	private int m_state;
	private IntStack 				m_stateStack;

	/** reference iterator, used for creating an ItemIterator starting 
	 * with the next token found in our SubIterator. */
	private ItemIterator 			m_ri;
	/** the current subnodes to examine for returning */
	private TokenIterator 			m_item;
	
	/** this is the current iterploling iterator */
	private TokenIterator			m_match;
	/* for optimizing memory allocation */
    private ItemIterator 			m_matchIter;
	
	/** optional: nodetest to choose returned content */
	private NodeTest 		m_nodeTest;
    
	/** optional: self if true, the node itself will be returned if it meets the nodeTest
	 * if false only the contents will be returned  */
	private boolean 				m_self;
	
	/** materialized descendants */
	private MaterializedDescendants	m_matDesc;
	/** matdesc iterator */
	private MatDescIter				m_matDescIter;
	/** stack of matdesc iterators */
	private UnsyncStack<MatDescIter>			m_matDescStack;
	/** scan matdesc list  */
	private boolean                 m_scanMat;
	
	/** state of parent content iteration */
	private UnsyncStack<TokenIterator>				m_nodes;

	/** the token stream currently being scanned */
	private TokenIterator			m_current;

	/** data source of the nodes being traversed */
	DataSource					    m_dataSource; 
    /**
     * Current position and start of a walk over a THICK data source. The walk ends when it climbs
     * back to m_startingId.
     */
    Identifier                      m_currentId; 
    Identifier                      m_startingId; 
	
    public StreamDescendant(
            Context staticContext,
        Context dynamicContext,
        TokenIterator[] subIters
    ) {
		this(staticContext, dynamicContext, subIters, false, null);
	}

    /**
     * Returns all descendants filtered for the supplied nodetest
     * @param staticContext
     * @param dynamicContext
     * @param subIters
     * @param nodeTest
     */
	public StreamDescendant(
		Context staticContext,
		Context dynamicContext,
		TokenIterator[] subIters,
		NodeTest nodeTest)
	{
		this(staticContext, dynamicContext, subIters, false, nodeTest);
	}

	/*
	 * Constructor for super class in order to implement descendant-or-self.
	 */
	protected StreamDescendant(
		Context staticContext,
		Context dynamicContext,
		TokenIterator[] subIters,
		boolean self,
		NodeTest nodeTest)
	{
		super(staticContext, dynamicContext, subIters);
		
		m_self = self;
		m_nodeTest = nodeTest;
		
		m_stateStack = new IntStack();
		m_ri = new ItemIterator();
		m_matDescStack = new UnsyncStack();
		m_nodes = new UnsyncStack();
		m_matchIter = new ItemIterator();
	}

	public TokenIterator clone(CloningContext cloningContext) throws CloneNotSupportedException {
		// The contexts are passed as the cloning context first and then m_staticContext, in this
		// argument order.
		StreamDescendant cloned = 
			new StreamDescendant(
				cloningContext.getContext(),
				m_staticContext,
				cloningContext.getCloneFor(m_subIters),
				m_self,
				m_nodeTest); 
		
		cloned.setTokenFactory(cloningContext.getCloneFor(m_tokenFactory));
		cloned.setFrom(this);
		return cloned;
	}

	/**
	 * Attached this node test to this compareIterator. If set, only
	 * the results that qualify under this node test will be returned.
	 */
	public void setNodeTest(NodeTest nodeTest) {
		m_nodeTest = nodeTest;
	}

    protected final void init() throws XQueryException {
        
        if (XQRL.DEBUG_RUNTIME) {
            assertArity(1, 1);
        }
        m_matDesc = null;
        m_scanMat = false;
        m_match = null;
        m_item = null;
        m_current = null;
        // Every run starts by reading items from the single input iterator.
        m_state = ST_SEQUENCE;
        m_nodes.clear();
        m_matDescStack.clear();
    }

    protected void deinit() throws XQueryException {
        m_state = ST_DONE;

        if (m_current != null) {
            // m_item is closed by the ST_SEQUENCE logic, so it is skipped here to avoid closing it
            // twice.
            if (m_current != m_item) {
                m_current.close();
            }
            m_current = null;
        }

        while (!m_nodes.isEmpty()) {
            TokenIterator iter = m_nodes.pop();
            // A null entry is pushed by ST_SCANMAT, and the input iterator belongs to the caller,
            // so neither is closed.
            if (iter != null && iter != m_subIters[0]) {
                iter.close();
            }
        }
        m_matDescStack.clear();
    }

    /**
     * Skips to the next node, within the match stream while scanning
     * materialized descendants.
     */
    protected final void doSkip() throws XQueryException {
        // Skipping goes through the match stream only while materialized tokens are being
        // replayed.
        if (m_match == null || !m_scanMat) {
            defaultSkipToNextNode();
        } else {
			m_match.skipToNextNode();
       }
    }

    protected final Token fetchNext() throws XQueryException {
    	
        Token t;
        
        outerLoop:
        while (true) {
        	switch (m_state) {
        	
        	// we are done, we only return null. 
        	case ST_DONE: 
        		return null;
        	
        	// if we get in the state of open next sequence, we get the next 
        	// from the subiterator. 
            case ST_SEQUENCE:
                //open next subnode
                if (m_item == null || !m_item.hasNext()) {
                    if (m_item != null) {
                        m_item.close();
                    }

                    // check the next item in the subIterator. 
                    if (!m_subIters[0].hasNext()) {
                        // No more items. done 
                        m_state = ST_DONE;
                        return null;
                    }

                    t = m_subIters[0].peekNext();
                    if (Token.Kind.isNode(t)) {
                        // Check for a datasource node in order to switch to DATASOURCE mode. 
                        Identifier id = (Identifier) ((NodeToken)t).getID();
                        // Nodes from a THICK data source are walked by identifier instead of by
                        // token stream.
                        if (id != null && id.getDataSource().getKind() == DataSource.Kind.THICK) {
                            m_dataSource = id.getDataSource();
                            m_startingId = id;
                            m_currentId = id;

                            // Skipping to first descendant, unless we don't have children, 
                            if (canHaveDescendants(t)) {
                                // Nodes that cannot have descendants leave the state at
                                // ST_SEQUENCE, so only the node itself may be returned.
                                m_state = ST_DATASOURCE;
                            } 

                            if (m_self && matches(t)) {
                                // The input item is consumed before its node is returned, so the
                                // next call does not see it again.
                                m_subIters[0].skipItems(1);
                                // we cannot skip to the last descendant here, then we would 
                                // have to skip to the last sibling one. 
                                return m_dataSource.getNode(m_currentId);
                            } 
                                
                            m_subIters[0].skipItems(1);
                            continue outerLoop;
                        }
                    }
                       

                    // if the starting token is a full node, we take the source and use the
                    // next, so that the starting token is not returned. This should be default
                    // true for axes like child, descendant et c.

                    if (t.getKind() == Token.Kind.FULL_NODE) {
                        // unfortunately we have to fetch the next value before getting the source. 

                        // consume the token
                        m_subIters[0].next();
                        
                        // The full token has already been consumed from the input, and its own
                        // source now supplies the subtree.
                        FullNodeToken ft = (FullNodeToken) t;

                        // get the source iterator from the fulltoken.
                        m_item = ft.getSource(false);

                    } else {
                        // Assume it is a single token node
                        m_ri.bind(m_subIters[0]);
                        m_item = m_ri;
                    }

                    m_item.open();

                    // For plain descendant, the node's own begin token is dropped, so only its
                    // contents are scanned.
                    if (!m_self) {
                        m_item.next();
                    }
                }

                m_current = m_item;

                // The case falls through into ST_NODE. The pushed state brings control back to
                // ST_SEQUENCE once the whole item is exhausted.
                m_stateStack.put(m_state);
                m_state = ST_NODE;

            case ST_NODE:
                while (m_current != null) {
                    while (m_current.hasNext()) {
                        t = m_current.peekNext();

                        if (Token.Kind.isNode(t) && matches(t)) {
                            short kind = t.getKind();
                            switch(kind) {
                                // A token of this kind is never returned itself; it is just
                                // stepped over.
                                case Token.Kind.NAMESPACE:
                                    break;
                                case Token.Kind.FULL_NODE: {
                                    // for elements, the begin token may be a full token
                                    FullNodeToken ft = (FullNodeToken) t;
                                    // The full element is returned as a single token, and its
                                    // source is also pushed, so its descendants are scanned next.
                                    if (ft.getBeginKind() != Token.Kind.BEGIN_ATTRIBUTE) {
                                        m_current.next();
                                        
                                        m_nodes.push(m_current);
                                    
                                        // get the source iterator from the fulltoken.
                                        m_current = ft.getSource(false);

                                        m_current.open();
                                        m_current.next();
                                        return t;
                                    }
                                    break;
                                }
                                case Token.Kind.BEGIN_ATTRIBUTE:
                                    // With the self flag, this kind is returned only at the top
                                    // level of the item.
                                    if (m_self && m_current == m_item) {
                                        return returnMatchedItem();
                                    }
                                    break;
                            	default:
                            	    // Any other matching node is streamed whole through the
                            	    // ST_MATCH state.
                            	    return returnMatchedItem();
                            }
                        }

                        m_current.next();
                        // recurse into this subtree
                        if (t.getKind() == Token.Kind.FULL_NODE && ((FullNodeToken) t).getBeginKind() != Token.Kind.BEGIN_ATTRIBUTE) {
                            m_nodes.push(m_current);

                            // get the source iterator from the fulltoken.
                            m_current = ((FullNodeToken) t).getSource(false);

                            m_current.open();
                            m_current.next();
                        }
                    }
                    // if the tokenstream belongs to the item iterator, we cannot close it here
                    if (m_current != m_item) {
                        m_current.close();
                    }
                    // Returns to the parent stream. A popped null, pushed by ST_SCANMAT, ends this
                    // loop.
                    m_current = m_nodes.isEmpty()?null:m_nodes.pop();
                }

                // return to the previous state
                m_state = m_stateStack.pop();
                break;

			case ST_NEWMATCH:
				// start fresh with materialized descendants

				m_matDesc = null;
				
				// we are done doing any iterplolating here
				// will fall into ST_MATCH
				m_state = ST_MATCH;
				// fall thru to next case...

			case ST_MATCH:
				// iterate over this etree set
                
                t = m_match.next();
                if (t != null) {
                	// we have a token
                	// add it to the materialized set if necessary
                	
					if (m_matDesc != null){
                		// While the matched node streams out, nested nodes that also match are
                		// recorded. Their positions are indexed so they can be revisited as
                		// descendants afterwards.
                		if (needToMaterialize(t, m_nodeTest, m_staticContext)) {
                			m_matDesc.addAndIndex(t);
                		} else {
                			m_matDesc.add(t);
                		}
                	}	
                	else {
                		// this is the first token of a new set of materialized
                		// descendants
						if (!m_scanMat) {
							boolean materialize = needToMaterialize(t, m_nodeTest, m_staticContext);
							if (materialize) {
								m_matDesc = new MaterializedDescendants();
								m_matDesc.addAndIndex(t);
							}
						}
                	}
					
					return t;
                }

				// done with current stream, close it
				
				m_match.close();
				
				// getting EOF ...
				
				m_match = null;
				
				// if there are any materialized descendants, we start 
				// on those
				// and come back to this case after those are done
				if (m_matDesc != null) {
					// Any outer replay iterator is saved, and it is restored when this buffer's
					// scan ends.
					m_matDescStack.push(m_matDescIter);
					m_matDescIter = m_matDesc.iterator();
				
					m_state = ST_SCANMAT;
					break;
				}
				
				// in the case of this not being from a scan
				// we must clear the iterator
				if (!m_scanMat) {
					m_matDescIter = null;
				}
				
				// pop back to the next set of materialized descendants
				m_state = m_stateStack.pop();
				break;
				
			case ST_SCANMAT:
				// starting with memory resident resources
				
				//set the scan of materialized resources flag
				m_scanMat = true;
				
				// An exhausted buffer restores the outer iterator and the state that was saved
				// before the scan.
				if (m_matDescIter == null || !m_matDescIter.hasNext()) {
					// nothing more to scan
					// pop back and return to matIter
					m_scanMat = false;
					m_matDescIter = m_matDescStack.pop();
					m_state = m_stateStack.pop();
					break;
				}

				int index = m_matDescIter.next();
				
				m_matDesc = m_matDescIter.getBuffer();
				t = m_matDesc.get(index);
                // A full node in the buffer is entered through its source like in ST_NODE. The
                // null pushed onto m_nodes stops ST_NODE from popping past this subtree.
                if (t.getKind() == Token.Kind.FULL_NODE) {
					FullNodeToken ft = (FullNodeToken) t;
					if (ft.getBeginKind() != Token.Kind.BEGIN_ATTRIBUTE) {
				        // push current iterator - we are not reusing the matching state on every level
						m_nodes.push(null);
						m_stateStack.put(m_state);
						m_state = ST_NODE;
	
						// get the source iterator from the fulltoken.
						m_current = ft.getSource(false);
						m_current.open();
						m_current.next();
						return t;
					} else {
					    throw XQuerySystemException.NOT_IMPL.create();
					}					
                }
                
				// instantiate ri over the token stream
				// push current etree stream
				m_match = m_matDesc.tokenStream().createItemIterator(index);
				m_match.open();
				m_stateStack.put(m_state);
				m_state = ST_NEWMATCH;
				
				return m_match.next();
	
	        case ST_DATASOURCE:
                while (true) {
                    Identifier firstId = m_dataSource.getFirstChild(m_currentId);
                    if (firstId == null) { 
                        while (true) {
                            // Reaching the starting node again means its subtree is finished.
                            if (m_currentId.equals(m_startingId)) {
                                m_state = ST_SEQUENCE;
                                continue outerLoop;
                            } else {
                                Identifier id = m_dataSource.getNextSibling(m_currentId);
                                if (id != null) {
                                    m_currentId = id;
                                    t = m_dataSource.getNode(m_currentId);

                                    // A non-matching sibling is still descended into on the next
                                    // pass, because m_currentId now points at it.
                                    if (matches(t)) {
                                        return t; 
                                    } else {
                                        continue outerLoop;
                                    }
                                } else {
                                    Identifier parentId = m_dataSource.getParent(m_currentId); 
                                    m_currentId = parentId;
                                    // The walk climbed above the root without meeting the start;
                                    // the walk simply ends.
                                    if (parentId == null) { 
                                        // we don't have more descendants. 
                                        m_state = ST_SEQUENCE;
                                        continue outerLoop;
                                    }
                                    // continue to the outer while loop to get next sibling. 
                                }
                            }
                        }
                    } else {
                        t = m_dataSource.getNode(firstId); 
                        m_currentId = firstId; 
                        if (matches(t)) {
                            return t; 
                        }
                    }
                    if (m_state != ST_DATASOURCE) {
                    	continue outerLoop;
                    }
                } 

            default:
                throw new IllegalStateException();
        	}
        }
    }
    
    private boolean canHaveDescendants(Token t) {
        short kind = t.getKind();

        if (kind == Token.Kind.FULL_NODE) { 
            kind = ((FullNodeToken)t).getBeginKind();
        }
        // Only these two kinds are treated as having children.
        return kind == Token.Kind.BEGIN_ELEMENT || kind == Token.Kind.BEGIN_DOCUMENT;
    }

    private final boolean matches(Token t) {
        // With no node test, every node matches.
        return m_nodeTest == null || MatchIterator.doNodeTest(m_nodeTest, t, m_staticContext);
    }

    private final Token returnMatchedItem() throws XQueryException {
        /**
         * - create an iterator from the node that we are about to use (which is a 
         *    fullnode or a single token)
         * - open the iterator and return the next token in the stream. 
         * - every subsequent node will be returned by the ST_MATCH case statement.
         * when the return iterator is depleted, it will be closed and set to null
         *   so we are back in ST_NODE (but scanning the rest of the current segment).
         */
        m_matchIter.bind(m_current);
        m_match = m_matchIter;
        m_match.open();
        m_stateStack.put(m_state);
        m_state = ST_NEWMATCH;

        return m_match.next();
    }

    /**
	 * Returns true if this item needs to be cached. 
	 * different types of tokens need to be cached. 
	 */
	private final static boolean needToMaterialize(Token t, NodeTest nodeTest, Context staticContext) {
    	// Buffers only matching nodes that have descendants worth rescanning. Attributes, the 4098
    	// kind and full nodes whose begin kind is 20481 are excluded.
    	short kind = t.getKind();
		return  Token.Kind.isNode(kind) && 
		        (nodeTest == null || MatchIterator.doNodeTest(nodeTest, t, staticContext)) && 
		        kind != Token.Kind.BEGIN_ATTRIBUTE && kind != Token.Kind.NAMESPACE && 
		        (kind != Token.Kind.FULL_NODE || ((FullNodeToken)t).getBeginKind()!=Token.Kind.BEGIN_ATTRIBUTE);
	}
    
    
    /**
	 * Appends the information about this operator in GraphViz format
	 * to the given Grapher.
	 * 
	 * @param grapher the object that manages the graphviz dot file. 
	 */
	public void draw(Grapher grapher) {
	    super.draw(grapher);
	    
	    if (m_nodeTest != null) {
	        String name = getName();
	        grapher.attribute(name, "nodeTest", m_nodeTest.toString());
	    }
	}
    
    String toString(int state) {
		switch (state) {
			case ST_DONE:
				return "ST_DONE";
			case ST_SEQUENCE:
				return "ST_SEQUENCE";
			case ST_NODE:
				return "ST_NODE";
			case ST_NEWMATCH:
				return "ST_NEWMATCH";
			case ST_MATCH:
				return "ST_MATCH";
			case ST_SCANMAT:
				return "ST_SCANMAT";
			case ST_DATASOURCE:
				return "ST_DATASOURCE";
		}
		// An unknown state is a programming error.
		throw new Error("Illegal state");
	}
}
