package oracle.xml.xquery.runtime.navigation;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.util.IntStack;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.tokens.Token;

/**
 * This class represents any collection of tokens. It maintain
 * a stack of indexes. If an index is pushed all tokens starting at that index
 * are considered to be part of a virtual token stream. 
 */
final class MaterializedDescendants {
	/**
	 * Holds every token added, indexed or not, in insertion order.
	 */
	private TokenBuffer m_buffer;

	/** this is the index for the buffer */
	private IntStack m_index;

	/** ref to materialized token stream */
	private MaterializedTokenStream m_matTokenStream;
	
	/**
     * Instantiates new descendant store.
     */
    public MaterializedDescendants() {
    	m_buffer = new TokenBuffer();
    	m_index = new IntStack();
    	
    	m_matTokenStream = null;
        return;
    }
    
    /**
     * Puts the token into the buffer. 
     */
	public void add(Token token) {
		m_buffer.add(token);
	}
    
    /**
     * Puts the token into the buffer. Adds the index of the
     * new token in the buffer to the stack.
     */
	public void addAndIndex(Token token) {
		// The index is taken before the add, so it equals the new token's position: with 3 tokens
		// already buffered, the new one sits at 3.
		m_index.put(m_buffer.size());
		m_buffer.add(token);
	}
	
	/**
	 * Returns token for specified index. 
	 */
	public Token get(int index) {
		return m_buffer.get(index);
	}
	
	/**
	 * Creates an iterator over the indexed descendants, starting
	 * at the first index.
	 */
	public MatDescIter iterator() {
		return new MatDescIter(this, 0);
	}

    /**
     * @return token stream to access descendants
     * @throws XQueryException
     */
    public MaterializedTokenStream tokenStream()
    		throws XQueryException {
    	// The stream is built once over the shared buffer and reused by every later call.
    	if (m_matTokenStream == null) {
    		m_matTokenStream = 
    			(MaterializedTokenStream) MaterializedTokenStream.create().init(m_buffer);
    	}
    	return m_matTokenStream;
    }
    
    /**
     * @return stack of indexes pushed
     */
    public IntStack getIndex() {
        return m_index;
    }
    
    /**
     * Indexed positions are marked with '*'. The loop assumes the index stack is ascending, which
     * holds because addAndIndex always pushes the current buffer size.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        int bufferPointer = 0;
        
        for (int i = 0; i < m_index.getSize(); i++) {
            while (bufferPointer <= m_index.get(i)) {
                sb.append(Integer.toString(bufferPointer));
                sb.append(bufferPointer == m_index.get(i) ? '*' : ' ');
                sb.append(": ");
                sb.append(m_buffer.get(bufferPointer).toString());
                sb.append('\n');
                bufferPointer++;
            }
        }
        
        // Prints the tail of unindexed tokens after the last indexed position.
        while (bufferPointer < m_buffer.size()) {
            sb.append(Integer.toString(bufferPointer));
            sb.append(" : ");
            sb.append(m_buffer.get(bufferPointer).toString());
            sb.append('\n');
            bufferPointer++;
        }
        
        return sb.toString();
    }
}
