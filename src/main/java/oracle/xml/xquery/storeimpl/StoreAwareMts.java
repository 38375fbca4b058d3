package oracle.xml.xquery.storeimpl;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.IndexableTokenStream;
import oracle.xml.xquery.iterators.LegacyGenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenStream;
import oracle.xml.xquery.runtime.nodeids.InternalDataSource;
import oracle.xml.xquery.runtime.util.CloningContext;
import oracle.xml.xquery.runtime.util.IntStack;
import oracle.xml.xquery.runtime.util.TokenBuffer;
import oracle.xml.xquery.store.DataSource;
import oracle.xml.xquery.tokens.Identifier;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.types.XQueryTypeProfile;
import oracle.xml.xquery.xdbc.iterators.ItemIterator;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/** 
 * A materialized token stream which supports creating fresh iterators
 * lazily and an optimal implementation of skipToNextNode().
 */

public class StoreAwareMts extends MaterializedTokenStream implements IndexableTokenStream {
  private TokenIterator m_source;
  private TokenBuffer m_buffer;
  private boolean m_reachedEnd;
  private int m_clients;

  // Enables lazy skipping via extra data structures. If disabled, skipping
  // always traverses the token sequence.
  private static boolean ACTIVATE_SKIP_INDEX = true;
  // the stack contains the positions of the start tokens of all open nodes
  // whose end token has not been buffered yet.
  private IntStack m_skipStack;
  // the skipIndex contains for every buffered token: for a start token the
  // index of its end token once that is buffered (-1 before); for an end
  // token the index of its start token; for any other token the position
  // of the start token of the enclosing open node (-1 if there is none).
  private IntStack m_skipIndex;

  // tokens are materialized iff 
  //    m_materializeForLastClient==true or
  //    clients > 1

  // materialize tokens also for the last client  
  private boolean m_materializeForLastClient;
  // indicates whether tokens should be materialized or not
  private boolean m_materializeTokens;

  private boolean DEBUG_OUTPUT = false;

  /**
   * Creates a materialized token stream which reads the source.
   * If lazyForLastClient is true tokens are no longer materialized
   * once only the last client is left.
   */
  public MaterializedTokenStream init(TokenIterator source,
                                      boolean drain, 
                                      boolean lazyForLastClient)
    throws XQueryException {
    TokenBuffer buffer; 
    // The buffer is reused only when the stream was initialized before; it is cleared in place
    // rather than reallocated.
    if (m_buffer != null) { 
      // If we are initialized before we hand out the buffer to an iterator
      // we can reuse the buffer. Since initializing a non-empty stream is
      // a rare occasion we can destructively recycle the data structure.
      m_buffer.clear(); 
      buffer = m_buffer;
    }
    else {
      buffer = new TokenBuffer(); 
    } 
    init(source, buffer, 0, false, lazyForLastClient);  
    // Draining reads the whole source into the buffer before any iterator is created.
    if (drain) {
      while (this.next() != null);    
    }
    return this;
  }

  /**
   * Hookup the fat token stream to its streaming part,
   * the input stream, and to its initial buffer.
   */
  public MaterializedTokenStream init(TokenIterator source, 
                                      TokenBuffer preparsed,
                                      int preparsedLen,
                                      boolean preparsedEnd,
                                      boolean lazyForLastClient) {
    m_source = source;
    m_buffer = preparsed;
    m_reachedEnd = preparsedEnd;
    // Once deRegister leaves a single client and this flag is false, next() stops adding tokens to
    // the buffer.
    m_materializeForLastClient = ! lazyForLastClient;
    m_materializeTokens = true;
    m_clients = 0;

    // With a fully preparsed buffer no skip index is built, and computeSkipPos sees a null index
    // and falls back to traversal.
    if (ACTIVATE_SKIP_INDEX && ! preparsedEnd) { 
      m_skipIndex = new IntStack();
      m_skipStack = new IntStack();
    }
    return this;
  } 

  /**
   * Reads the next token from the source and buffers it.
   */     
  protected Token next() throws XQueryException {
    // called during buffer initialization and from conforming iterator
    if (m_reachedEnd) return null;  
    Token token = m_source.next();
    if (token != null) { 
    
      if (m_materializeTokens) {
        // Node tokens from external data sources are replaced by their
        // ids. If the ids are already in an internal data source we can skip this.
        short kind = token.getKind();
        if (Token.Kind.isNode(kind)) {
          NodeToken node = (NodeToken) token;

          Identifier id0 = node.getID(); // get id if any

          if (id0 != null) {
            DataSource ds = id0.getDataSource();
            if (! (ds instanceof InternalDataSource)) { 
              // A node whose id is not in an internal data source is buffered as an IDToken, which
              // fetchNext resolves back to the node.
              token = new IDToken(id0);
              // skip until end corresponding to token
              if (Token.Kind.isNested(kind)) 
                m_source.skipToNextNode();
            }  
          }
        }

        // update the skip index ...
        if (ACTIVATE_SKIP_INDEX) {
          // kind is still that of the source token even if it was replaced by an IDToken, so the
          // skip index keeps matching the nesting structure.
          if (Token.Kind.isNested(kind)) {
            // NestStart Kind
            // put position of first token on stack
            m_skipStack.put(m_buffer.size());
            // put a dummy value to be replaced later at the corresponding End     
            m_skipIndex.put(-1);
          } else {
            if (Token.Kind.isEnd(kind)) {
              // NestEnd Kind

              // take opened position from stack
              int outerPos = m_skipStack.pop();
              // record the start position for the end token
              m_skipIndex.put(outerPos);
              // replace value at start position to allow detection of
              // previous ended known sibling.
              m_skipIndex.set(outerPos,m_buffer.size());
            } else {
              if (m_skipStack.getSize()>0) {
                // point to position of Start corresponding to inner open begin
                m_skipIndex.put(m_skipStack.getLast());
              } else {
                m_skipIndex.put(-1);
              }
            }
          }
        }
        // Every token added here has exactly one skip index entry added just before, keeping both
        // structures the same length.
        m_buffer.add(token);
        // Debug output of buffered tokens
        if (DEBUG_OUTPUT) {
          System.err.println(m_buffer.size() + " : " + token.toString()); 
        }
      }
      // If materialization is off, this returns the last buffered token, not the one just read.
      return m_buffer.getLast();
    } else {
      m_reachedEnd = true; 
      return null;
    }
  }

  /** 
   * Returns the position just after the end token that closes the
   * nesting level containing the current position.
   */
  private synchronized int computeSkipPos(int currentPos)
         throws XQueryException {
    if (ACTIVATE_SKIP_INDEX &&    
        currentPos < m_buffer.size() &&
        (m_skipIndex!=null)
      ) {
      // If we can get end position from skip index, return it
      int skipPos = currentPos; 
     
      // For a start token whose end is buffered this is the end's index (greater than currentPos);
      // for an inner token it is its enclosing start, and -1 means the end is not yet known or
      // there is no open parent.
      skipPos = m_skipIndex.get(skipPos);
      
      // The current token is a start whose end is already buffered, so the level to close is the
      // one containing this node; findParentPos walks back to the enclosing start.
      if (skipPos > currentPos) {
        // look up the start position of the enclosing parent node
        skipPos = findParentPos(currentPos);
        
      }

      if (skipPos >= 0) {
        // Second lookup: start position maps to the index of its end token, or -1 if that end is
        // not buffered yet, which falls back to traversal.
        skipPos = m_skipIndex.get(skipPos);
        

        if (skipPos >= 0) {
          if (XQRL.DEBUG_RUNTIME && skipPos < currentPos) {
            throw new IllegalStateException("start position greater than end position");
          }
          // Skip past the end token. Example: start at 3, its end at 9, the next read position
          // becomes 10.
          return skipPos + 1;
        }
      }
    }

    // If the end of the token is not known, skip by traversing the
    // token sequence from the current position.
    int pos = currentPos;
    // Depth starts at 1 because the current position is already inside the level to close; the
    // loop stops after reading the end that takes depth to 0.
    int depth = 1;
    while (depth > 0) {
      Token token;
      if (pos < m_buffer.size()) { 
        token = m_buffer.get(pos);
      } else {
        // Reading past the buffer pulls from the source, so traversal also materializes the
        // skipped tokens for other clients.
        token = this.next();
      }
      ++pos;
      if (Token.Kind.isNested(token)) { 
        depth += 1;
      } else {
        if (Token.Kind.isEnd(token)) {
          depth -= 1;
        }
      }
    }  
    return pos;
  }

  /** 
   * Find the most recent opened parent for the given position.
   */
  private int findParentPos(int currentPos) {
      // Walk back from currentPos until a start token is found that is not closed between it and
      // currentPos.
      int depth = 1;
      int pos = currentPos - 1;
      // searching for position of nearest open parent Start tag
      // decreasing position to find open parent
      while (depth>0 && pos>=0) {
        Token token = m_buffer.get(pos);
        short kind = token.getKind();
        if (Token.Kind.isNested(kind)) { 
            depth-=1;
            pos-=1;
        } else {
            if (Token.Kind.isEnd(kind)) {
                // using skip index to bypass inner nesting
                depth+=1;
                if (XQRL.DEBUG_RUNTIME && m_skipIndex.get(pos)>=pos) {
                  throw new IllegalStateException("new begin position greater than old begin position");
                }
                // An end token stores its start index, so the jump bypasses the whole closed
                // sibling subtree in one step instead of scanning it.
                pos = m_skipIndex.get(pos);
            } else {
                pos-=1;
            }
        }
      }      
      if (depth==0) {
        // The loop steps one below the start it found, so adding 1 gives that start's index.
        return pos+1;
      } else { 
        // No enclosing open start exists before currentPos, so the caller must traverse.
        return -1;
      }
  }
  

  /**
   * Registers an opened iterator as a client of this stream.
   */
  void register(MtsIter iter) {
    if (! m_materializeTokens) throw new IllegalStateException();
    m_clients += 1;
  } 

  void deRegister(MtsIter iter) {
    if (m_clients <= 0) throw new IllegalStateException();
    m_clients -= 1;
    // Tell MTS whether tokens should still be materialized
    m_materializeTokens = (m_materializeForLastClient || (m_clients > 1));
  }    

  public synchronized MaterializedTokenStream.Iterator createIterator() {
    return new MtsIter(0);  
  }

  /**
   * Create an Iterator object initialized with an existing iterator.
   */
  private synchronized TokenIterator createIterator(TokenIterator seed) {
  
    MtsIter seedBuffer;
    if (seed instanceof MtsIter) {
      seedBuffer = (MtsIter) seed;
    }
    else {
        if (seed instanceof ItemMtsIter)
        {
            seedBuffer = ((ItemMtsIter) seed).getBuf();
        }
        else
        throw new IllegalArgumentException();
    }
    // A seed from another stream is delegated to that stream, so the clone reads that stream's
    // buffer.
    if (seedBuffer.getTokenStream() != this)  {
      // nested buffering if seed is bound to different TokenStream
      return (TokenIterator) seedBuffer.getTokenStream().createIterator(seed);
    }
    // create instance of Iterator starting at seedBuffer's position
    return new MtsIter(seedBuffer.m_pos);  
  }  

  public synchronized ItemIterator createItemIterator(TokenIterator onField)
  {
    MtsIter mis = (MtsIter) createIterator(onField);
    ItemIterator result;
    result= new ItemMtsIter(mis);
    return result;
  }

  public synchronized ItemIterator createItemIterator(int startPos)
  {
    if (XQRL.DEBUG_RUNTIME && (m_reachedEnd && startPos >= m_buffer.size()))
        throw new IllegalArgumentException();
    MtsIter mis = new MtsIter(startPos);
    ItemIterator result;
    result = new ItemMtsIter(mis);
    return result;
  }

    public void resetItemIterator(ItemIterator iterator, int pos)
    {
     ((ItemMtsIter)iterator).resetPos(pos);
    }

  public class MtsIter extends LegacyGenericIterator implements 
    MaterializedTokenStream.Iterator
  {
    protected int m_pos;
    private int m_startPos;

    public MtsIter(int pos) {
      super(null, null);
      m_startPos = pos;
    }

    public TokenIterator clone(CloningContext cc) {
      return StoreAwareMts.this.createIterator(this);
    }

    public int getMyPos() { return m_pos; }

    public void resetPos(int pos) { m_startPos = pos; }

    public void doSkip() throws XQueryException {
      m_pos = computeSkipPos(m_pos);
    }

    public void open() throws XQueryException {
      super.open();
      m_pos = m_startPos;
      register(this);
    }

    public final void close() throws XQueryException  {
      deRegister(this);
      super.close();
    } 

    /* Mts iterator returns the node of the data source if the token
     * was replaced by its id.
     */
    public Token fetchNext () throws XQueryException {
      Token result;
      synchronized(StoreAwareMts.this) {
        // Positions below the buffer size are replayed; otherwise this iterator is at the frontier
        // and pulls a new token from the source.
        if (m_pos < StoreAwareMts.this.m_buffer.size()) {
          result = StoreAwareMts.this.m_buffer.get(m_pos++);
        } else {
          // The position is advanced even when next() returns null at the end, so peekNext and
          // hasNext can always undo it with one decrement.
          m_pos += 1;
          result = StoreAwareMts.this.next();
        }
      }
      // Kind 0 is used only by IDToken, so the cast is safe for tokens buffered here.
      if (result != null && result.getKind() == Token.Kind.UNKNOWN) {
        IDToken withID = (IDToken) result;
        result = withID.getDataSource().
                       getNode(withID.getId());
      }   
      return result;    
    }
     
    public Token peekNext () throws XQueryException {
      Token token = fetchNext();
      // Undo the advance from fetchNext so the same token is read again.
      m_pos -= 1;
      return token;
    }

    public boolean hasNext () throws XQueryException {
      Token result = fetchNext();
      m_pos -= 1;
      return (result != null);
    } 

    private StoreAwareMts getTokenStream() {
      return StoreAwareMts.this;
    }

    public String getPosString() {
      return "@("+String.valueOf(m_startPos)+", "+String.valueOf(m_pos)+")";
    }

    public String toString() {
      return super.toString() + this.getPosString(); 
    }

    public void reset() {
      m_pos = m_startPos;
    }
  };

  private class ItemMtsIter extends ItemIterator
  {
    private oracle.xml.xquery.storeimpl.StoreAwareMts.MtsIter m_buf;

    public StoreAwareMts.MtsIter getBuf() {
      return m_buf;
    }

    public ItemMtsIter(StoreAwareMts.MtsIter mi) {
      super (mi);
      m_buf=mi;
    }

    public void open() throws XQueryException
    {
      super.open();
      m_buf.open();
      m_count=0;
    }

    public void resetPos(int pos) {
      m_buf.resetPos(pos);
    }

    public final void skipToNextNode() throws XQueryException
    {
      // A count of 0 or 1 means the iterator is at the top level or inside the first node, so
      // skipping ends the item and the next call to next() returns null.
      if (m_count==0 || m_count==1) {
        // artificial End
        m_count=-1;
      } else {
        // if skipToNextNode is called for m_count==-1
        //   then the corresponding end is already read
        // we go up in the proper End tag position
        // by doSkip
        //   skipToNextNode (if (size>1) and (depth>0))

        // User of iterator is in the inner side of the nesting, 
        // skipping does not influence nesting of caller
        m_buf.doSkip(); 

        // doSkip leaves the current nesting level, so the depth drops by one.
        m_count--;
        if (m_count==0) {
          // This is the level above the one we started with
          // treat like End tag of the current node
          m_count= -1;
        }      
      }  
    }


    public Token next()
      throws XQueryException {

      // A count of -1 marks the item as finished; next() then returns null without reading.
      if (m_count!= -1) {
        Token result = m_buf.next();
        short kind = result.getKind();

        if (Token.Kind.isNested(kind)) {
          // It is changing actual depth
          m_count ++;
        } else {
          if (Token.Kind.isEnd(kind)) {
            // The end corresponds to the nested open node 
            // therefore it goes one level up 
            m_count --;
          }      
        }
        // Depth back at 0 means the item's closing token was just returned, so the item ends.
        if (m_count==0) {
          m_count= -1;
        }
        return result;
      }   
      return null;

    }

    public void close() throws XQueryException {
      super.close();
      m_buf.close();
    }

    public String toString() {
      return  super.toString() + m_buf.getPosString(); 
    } 
    
  };

  /** 
   * Placeholder token holding the identifier of a node from an external
   * data source; it is resolved to the node when read by an iterator.
   */
  private class IDToken implements Token {
    private Identifier m_id;
    IDToken(Identifier id) {
      m_id=id;
    }
    public short getKind() { return Token.Kind.UNKNOWN; }
    public QNameToken getTypeQName() { return null; }
    public XQueryTypeProfile getTypeProfile() { return null; }
    public Token materialize() { return this; }
    public String toString() {
      return "[ IDToken "+m_id.toString()+" ]";
    }
    Identifier getId() {return m_id;}
    DataSource getDataSource() {
      return m_id.getDataSource();
    }
  }
};
