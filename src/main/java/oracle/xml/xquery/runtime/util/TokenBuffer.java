package oracle.xml.xquery.runtime.util;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collection;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.iterators.AbstractIterator;
import oracle.xml.xquery.iterators.GenericIterator;
import oracle.xml.xquery.iterators.MaterializedTokenIterator;
import oracle.xml.xquery.tokens.NodeToken;
import oracle.xml.xquery.tokens.Token;
import oracle.xml.xquery.util.Grapher;
import oracle.xml.xquery.xdbc.iterators.TokenIterator;

/**
 * A growing list of items reading and writing to a dynamic set of buffers,
 * e.g. several arrays of tokens instead of fixed size one.
 */
public final class TokenBuffer
{

  /** way small buffer will grow first step. */
  private static final int INIT_SHIFT = 4;
  /** from this size large buffers grow by LARGE_SIZE. */
  private static final int LARGE_SHIFT = 10;

  /** start size of each buffer. */
  private static final int INIT_SIZE = 1 << INIT_SHIFT;
  /** up to this capacity clear() just empties the buffer, above it the buffer is reinitialized. */
  private static final int CLEAR_SIZE = 64;
  /** from this size large buffers grow by LARGE_SIZE. */
  private static final int LARGE_SIZE = 1 << LARGE_SHIFT;

  /** array of buffers, each containing tokens. */
  private Token[][] m_buffer;
  /** begin index from which buffer may be used. a begin above zero signals that
   * we have analyzed already something which can be discarded. */
  private int m_begin;
  /** currently used buffer capacity. */
  private int m_capacity;
  /** used to shift integers: over m_shift there are new buffers,
   * below reused elements. */
  private int m_shift;
  /** size of buffer. This is te first free place. */
  private int m_size;

  /**
   * Forward-only view over positions [begin, end) of the enclosing buffer; it reads the live
   * buffer, so later writes inside that range are visible.
   */
  public final class Iterator extends GenericIterator
  {
    /** Starting position. */
    private int m_begin;
    /** Current position. */
    private int m_current;
    /** End position. */
    private int m_end;

    /**
     * The clone restarts at the original begin, not at the current position.
     */
    public TokenIterator clone(CloningContext cc)
    {
      return TokenBuffer.this.iterator(m_begin, m_end);
    }

    public void open() throws XQueryException
    {
      super.open();
      m_current = m_begin;
    }

    public void setPositions(int begin, int end)
    {
      m_begin = begin;
      m_end = end;
    }

    public void draw(Grapher grapher)
    {
      super.draw(grapher);
      grapher.attribute(getName(), "buffer", asString());
    }

    Iterator(int begin, int end)
    {
      setPositions(begin, end);
    }

    Iterator(Iterator orig)
    {
      // When the original has already looked ahead, one token was fetched but not handed out, so
      // the copy steps back one to start at that token.
      int current = orig.hasLookAhead() ? orig.m_current - 1 : orig.m_current;
      setPositions(current, orig.m_end);
    }

    protected Token fetchNext()
    {
      // End is exclusive: with begin 2 and end 5 this yields the tokens at 2, 3 and 4.
      if(m_current >= m_end)
        return null;
      return get(m_current++);
    }

  } // End of Iterator

  /**
   * Walks several inclusive ranges in bucket order; a bucket whose begin exceeds its end is empty
   * and is skipped.
   */
  public final class RangeIterator extends AbstractIterator implements MaterializedTokenIterator
  {
    private int[] m_begin;
    private int[] m_end;
    private int m_noOfBuckets;

    private int m_currentBucket;

    private int m_currentPos;

    public TokenIterator clone(CloningContext cc)
    {
      return new RangeIterator(m_begin, m_end, m_noOfBuckets);
    }

    public void open() throws XQueryException
    {
      m_currentBucket = 0;
      // Opening requires at least one bucket, since bucket 0 is read without a check.
      m_currentPos = m_begin[m_currentBucket];
      m_markedPos = -1;
      m_markedBucket = -1;
    }

    public void setPositions(int[] begin, int[] end, int noOfBuckets)
    {
      m_noOfBuckets = noOfBuckets;
      m_begin = begin;
      m_end = end;
    }

    RangeIterator(int[] begin, int[] end, int noOfBuckets)
    {
      setPositions(begin, end, noOfBuckets);
      // A position of -1 marks the iterator as not open until open() is called.
      m_currentPos = -1;
    }

    RangeIterator(RangeIterator orig)
    {
      setPositions(orig.m_begin, orig.m_end, orig.m_noOfBuckets);
      m_currentPos = -1;
    }

    public Token next() throws XQueryException
    {
      if(m_currentBucket >= m_noOfBuckets)
      {
        return null;
      }

      // Bucket ends are inclusive here, unlike the exclusive end of Iterator.
      if(m_currentPos <= m_end[m_currentBucket])
      {
        return get(m_currentPos++);
      }
      else
      {
        // The first bucket is not tested for emptiness; only buckets reached through nextBucket
        // are skipped when empty.
        m_currentBucket = nextBucket(m_currentBucket);
        if(m_currentBucket >= m_noOfBuckets)
        {
          return null;
        }
        m_currentPos = m_begin[m_currentBucket];
        return get(m_currentPos++);
      }

    }

    public Token peekNext() throws XQueryException
    {
      if(m_currentBucket >= m_noOfBuckets)
      {
        return null;
      }

      if(m_currentPos <= m_end[m_currentBucket])
      {
        return get(m_currentPos);
      }
      else
      {
        // Looks ahead into a local copy so that peeking does not move the iterator.
        int tmpBucket = nextBucket(m_currentBucket);
        if(tmpBucket >= m_noOfBuckets)
        {
          return null;
        }
        int tmpPos = m_begin[tmpBucket];
        return get(tmpPos);
      }
    }

    /**
     * Returns m_noOfBuckets when no later bucket holds a token, which callers take as the end.
     */
    private final int nextBucket(int currentBucket)
    {
      do
      {
        currentBucket++;
      }
      while(currentBucket < m_noOfBuckets && m_begin[currentBucket] > m_end[currentBucket]);
      return currentBucket;
    }

    public MaterializedTokenIterator getRuntimeClone() throws XQueryException
    {
      // The copy shares the begin and end arrays, so later changes to them show in both iterators.
      RangeIterator clone = new RangeIterator(this);
      clone.m_currentBucket = m_currentBucket;
      clone.m_currentPos = m_currentPos;
      clone.m_markedBucket = m_markedBucket;
      clone.m_markedPos = m_markedPos;
      return clone;
    }

    public void clearMark()
    {
      m_markedBucket = -1;
      m_markedPos = -1;
    }

    public void gotoMark()
    {
      m_currentPos = m_markedPos;
      m_currentBucket = m_markedBucket;
    }

    public  void setMark()
    {
      m_markedPos = m_currentPos;
      m_markedBucket = m_currentBucket;
    }

    public void close() throws XQueryException
    {
      m_currentPos = -1;
    }

    public boolean hasNext() throws XQueryException
    {
      // Checks m_currentBucket against the bucket count before it reads m_end[m_currentBucket].
      return (m_currentBucket < m_noOfBuckets
          && (m_currentPos <= m_end[m_currentBucket] || nextBucket(m_currentBucket) < m_noOfBuckets));
    }

    public boolean isOpen()
    {
      return (m_currentPos != -1);
    }

    public void skipItems(long count) throws XQueryException
    {
      GenericIterator.skipItems(this,count);
    }

    public void skipToNextNode() throws XQueryException
    {
      GenericIterator.defaultSkipToNextNode(this);
    }

    private int m_markedBucket;
    private int m_markedPos;
  }

  /**
   * Create empty buffer. Fill it with data through append.
   */
  public TokenBuffer()
  {
    init();
  }

  /**
   * Add a single token, e.g a virt node at end of analysis.
   * @param token the token to add
   */
  public void add(Token token)
  {
    // Capacity is checked before writing, so growth may change m_shift; shift and block offset are
    // read only afterwards.
    int size = m_size + 1;
    if(size > m_capacity)
    {
      increaseCapacityTo(size);
    }
    int shift = m_shift;
    // Index is split into block number (high bits) and slot within block (low bits); with shift 4,
    // index 37 is block 2, slot 5.
    int off = m_size >> shift;
    int idx = m_size & ((1 << shift) - 1);
    // Tokens are materialized before storing so the buffer does not keep transient token state.
    Token materialzedToken = token.materialize();
    m_buffer[off][idx] = materialzedToken;
    m_size = size;
  }

  /**
   * Add a set of tokens to end of this buffer e.g. to append data..
   * @param it the tokens to add
   */
  public void addAll(java.util.Iterator<? extends Token> it)
  {
    while(it.hasNext())
    {
      add(it.next());
    }
  }

  /**
   * Add a set of tokens to end of this buffer e.g. to append data..
   * expand buffer at most once.
   * @param c the tokens to add
   */
  public void addAll(Collection<? extends Token> c)
  {
    // Grows once for the whole collection, so m_shift stays fixed during the copy loop.
    int newcap = m_size + c.size();
    if(newcap > m_capacity)
    {
      increaseCapacityTo(newcap);
    }
    Token[][] buf = m_buffer;
    int shift = m_shift;
    Token[] sarr = null;
    int index = m_size;
    for(Token tkn : c)
    {
      int doff = index & ((1 << shift) - 1);
      // A new block array is fetched only at a block boundary or on the first token.
      if(doff == 0 || sarr == null)
      {
        int soff = index >> shift;
        sarr = buf[soff];
      }
      Token materialzedToken = tkn.materialize();
      sarr[doff] = materialzedToken;
      index++;
    }
    // Size is set from the collection size taken before the loop, so the collection must not
    // change while it is being copied.
    m_size = newcap;
  }


  /**
   * Add a set of tokens as array to end of this buffer e.g. to append data.
   * expand buffer at most once.
   * @param arr the tokens to add
   */
  public void addAll(Token[] arr)
  {
    final int newcap = m_size + arr.length;
    if(newcap > m_capacity)
    {
      increaseCapacityTo(newcap);
    }
    Token[][] buf = m_buffer;
    Token[] sarr = null;
    int off = m_size;
    int shift = m_shift;
    for(int i = 0; i < arr.length; i++)
    {
      int pos = off + i;
      int doff = pos & ((1 << shift) - 1);
      if(doff == 0 || sarr == null)
      {
        int soff = pos >> shift;
        sarr = buf[soff];
      }
      Token materialzedToken = arr[i].materialize();
      sarr[doff] = materialzedToken;
    }
    m_size = newcap;
  }

  /**
   * Add the tokens of another buffer to end of this buffer e.g. to append data.
   * expand buffer at most once.
   * @param orig the buffer whose tokens to add
   */
  public void addAll(TokenBuffer orig)
  {
    // Tokens from the other buffer are copied by reference without materializing again, since they
    // were materialized when stored there.
    final int sz1 = m_size;
    final int sz2 = orig.m_size;
    final int newcap = sz1 + sz2;
    if(newcap > m_capacity)
    {
      increaseCapacityTo(newcap);
    }
    final int shift1 = m_shift;
    final int shift2 = orig.m_shift;
    final Token[][] buf1 = m_buffer;
    final Token[][] buf2 = orig.m_buffer;
    Token[] sarr1 = null;
    Token[] sarr2 = null;
    for(int i = 0; i < sz2; i++)
    {
      int pos = sz1 + i;
      int doff1 = pos & ((1 << shift1) - 1);
      if(doff1 == 0 || sarr1 == null)
      {
        int soff1 = pos >> shift1;
        sarr1 = buf1[soff1];
      }
      // Positions in the source buffer run from 0, so the source must not have freed blocks
      // through freeUpTo.
      int doff2 = i & ((1 << shift2) - 1);
      // Index 0 always has slot 0, so the source block is loaded on the first pass without a null
      // check.
      if(doff2 == 0)
      {
        sarr2 = buf2[i >> shift2];
      }
      sarr1[doff1] = sarr2[doff2];
    }
    m_size = newcap;
  }

  /**
   * Add all tokens of an iterator to end of this buffer e.g. to append data.
   * @param it the tokens to add
   */
  public void addAll(TokenIterator it) throws XQueryException
  {
    // The total count is unknown in advance, so capacity is checked for every token.
    Token[][] buf = m_buffer;
    Token[] sarr = null;
    int shift = m_shift;
    int off = m_size;
    for(Token tkn; (tkn = it.next()) != null; off++)
    {
      if(off >= m_capacity)
      {
        // Growth may change the shift and replace the block array, so the cached shift, array and
        // block are refreshed.
        increaseCapacityTo(off + 1);
        shift = m_shift;
        sarr = null;
        buf = m_buffer;
      }
      int doff = off & ((1 << shift) - 1);
      if(doff == 0 || sarr == null)
      {
        int soff = off >> shift;
        sarr = buf[soff];
      }
      Token materialzedToken = tkn.materialize();
      sarr[doff] = materialzedToken;
    }
    m_size = off;
  }

  /**
   * Clears this TokenBuffer.
   * Small buffers are emptied and reused, larger ones are reinitialized.
   */
  public void clear()
  {
    // A small buffer is held in a single block, so nulling the used slots of block 0 empties it
    // while keeping the array.
    if(m_capacity <= CLEAR_SIZE)
    {
      Arrays.fill(m_buffer[0], 0, m_size, null);
      m_size = 0;
    }
    else
    {
      init();
    }
  }

  /**
   * Throw used buffers up to this index away.
   * For uni-dir tokens processing we can free parts of the buffer.
   * Only whole blocks below the given index are released.
   * @param begin the index up to which the buffer may be freed
   */
  public void freeUpTo(int begin)
  {
    // Releases whole blocks only; a partly used block stays until all of it lies below begin. With
    // 1024-token blocks, freeUpTo(2500) frees blocks 0 and 1 and sets m_begin to 2048.
    int sz = 1 << m_shift;
    int idx = begin - m_begin;
    int off = m_begin >> m_shift;
    while(idx >= sz)
    {
      m_buffer[off] = null;
      idx -= sz;
      m_begin += sz;
      off++;
    }
  }

  /**
   * Get one Item from TokenBuffer.
   * @param i the index to get token at
   * @return the token found
   */
  public Token get(int i)
  {
    // No bounds check; an index at or above capacity, or in a freed block, throws at run time.
    int shift = m_shift;
    int off = i >> shift;
    int idx = i & ((1 << shift) - 1);

    return m_buffer[off][idx];
  }

  /**
   * Return begin.
   */
  public int getBeginIndex()
  {
    return m_begin;
  }

  /**
   * Return the block size of large buffers.
   */
  public static int getFreeSize()
  {
    return LARGE_SIZE;
  }

  /**
   * Get last item of this token buffer.
   */
  public Token getLast()
  {
    // On an empty buffer this reads index -1 and throws.
    return get(m_size - 1);
  }

  /**
   * Test whether this buffer is empty.
   */
  public boolean isEmpty()
  {
    return (m_size == 0);
  }

  /**
   * Return Iterator on this TokenBuffer view.
   * @return TokenIterator on this TokenBuffer view
   */
  public Iterator iterator()
  {
    // Starts at m_begin so that freed blocks are never read.
    return new Iterator(getBeginIndex(), size());
  }

  /**
   * Return copy of an Iterator.
   * @return TokenIterator on this TokenBuffer view
   */
  public Iterator iterator(Iterator orig)
  {
    return new Iterator(orig);
  }

  /**
   * Get an iterator from begin to end position.
   * @param begin start position iterator
   * @param end end position iterator
   * @return the requested iterator
   */
  public Iterator iterator(int begin, int end)
  {
    return new Iterator(begin, end);
  }

  public RangeIterator rangeiterator(int[] begin, int[] end, int noOfBuckets)
  {
    return new RangeIterator(begin, end, noOfBuckets);
  }

  /**
   * Pop item from this token buffer.
   */
  public Token pop()
  {
    // The popped slot keeps its reference; only the size shrinks. On an empty buffer this reads
    // index -1 and throws.
    return get(--m_size);
  }

  /**
   * Print content of this buffer.
   */
  public void print(PrintStream out)
  {
    int sz = m_size - m_begin;
    out.println("size of TokenBuffer: " + sz);
    for(int i = m_begin; i < m_size; i++)
    {
      Token token = get(i);
      out.println("token " + i + ": " + token.toString() +
          " type = " + token.getKind());
      if(Token.Kind.isNode(token))
      {
        if(((NodeToken)token).getID() != null)
        {
          out.println("    id = " + ((NodeToken)token).getID());
        }
      }
    }
  }

  public String toString()
  {
    return asString();
  }

  private String asString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("tb").append('[').append(m_size).append(']');
    sb.append(" { ");
    // Shows at most five tokens, counted from index 0 rather than from m_begin.
    int max = 5;
    if(m_size < max)
    {
      max = m_size;
    }
    for(int i = 0; i < max; i++)
    {
      sb.append(get(i)).append(' ');
    }
    if(m_size > max)
    {
      sb.append("...");
    }
    sb.append('}');
    return sb.toString();
  }

  /**
   * Directly insert a token in buffer, e.g. modify it.
   * @param i the index to set,
   * @param t the token to set
   */
  public void set(int i, Token t)
  {
    // Writes only inside current capacity; unlike add, it never grows the buffer or changes the
    // size.
    t = t.materialize();
    final int shift = m_shift;
    int off = i >> shift;
    int idx = i & ((1 << shift) - 1);
    m_buffer[off][idx] = t;
  }

  /**
   * Return set size.
   */
  public int size()
  {
    return m_size;
  }

  ///////////////// internal way below ////////////////

  /**
   * Initialize buffer to its initial size.
   */
  private void init()
  {
    m_shift = INIT_SHIFT;
    m_capacity = INIT_SIZE;
    m_begin = 0;
    m_size = 0;
    // Starts with a single block of INIT_SIZE (16) slots.
    m_buffer = new Token[1][];
    m_buffer[0] = new Token[m_capacity];
  }

  /**
   * Increase capacity to at least the given size.
   * Below LARGE_SIZE the first block grows, above it blocks of LARGE_SIZE are added.
   * @param minCap the minimum capacity to allocate for.
   */
  private void increaseCapacityTo(int minCap)
  {
    // Below LARGE_SIZE the buffer stays one block whose size is the next power of two, so 100
    // tokens give shift 7 and 128 slots.
    if(minCap < LARGE_SIZE)
    {
      while((1 << m_shift) < minCap)
      {
        m_shift++;
      }
      expandFirstBlock();
    }
    else
    {
      // On moving to large mode, the single block is first widened to exactly LARGE_SIZE, which
      // keeps the existing block-plus-slot addressing valid.
      if(m_capacity < LARGE_SIZE)
      {
        m_shift = LARGE_SHIFT;
        expandFirstBlock();
      }
      final int sbck = m_capacity >> m_shift;
      final int scap = 1 << m_shift;
      final int cdiff = minCap - m_capacity;
      // Adds cdiff/1024 + 1 blocks, which may be one more than needed: capacity 1024 and minCap
      // 2048 give 2 new blocks, 3072 in total.
      final int ncap = (cdiff >> m_shift) + 1;
      final int total = sbck + ncap;
      final Token[][] save = new Token[total][];
      // Existing blocks keep their references, so tokens already stored do not move.
      System.arraycopy(m_buffer, 0, save, 0, m_buffer.length);
      m_buffer = save;
      for(int n = sbck; n < total; n++)
      {
        m_buffer[n] = new Token[scap];
      }
      m_capacity = total << m_shift;
    }

  }

  private void expandFirstBlock()
  {
    // Capacity is set from the new shift before copying, so the old contents fit in the larger
    // first block.
    m_capacity = (1 << m_shift);
    final Token[] save = new Token[m_capacity];
    System.arraycopy(m_buffer[0], 0, save, 0, m_buffer[0].length);
    m_buffer[0] = save;
  } // End of expandFirstBlock

} // End of TokenBuffer
