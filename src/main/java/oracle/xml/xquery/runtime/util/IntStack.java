package oracle.xml.xquery.runtime.util;

import oracle.xml.xquery.context.XQRL;

/**
 * Behaves like a Pascal-like stack of ints.
 * (pascal because you can get the n-th item without popping the first n-1 ones)
 * Only works on non-empty stacks.
 *
 * Starts with a 16-element chunk. If the stack bootstraps to more than 1024 elements,
 * then additional chunks of 1024 elements are put into individual slots of a list of stacks.
 * However, the last block may not have the full 1024 elements.
 *
 * Values are stored in stack order (i.e. push puts an int to the IntStack).
 */
public class IntStack {
  /**
   * Block lengths are powers of two, so index>>shift selects the block and index&((1<<shift)-1)
   * gives the offset within it.
   */
  private static final int INIT_SHIFT  =  4;
  private static final int LARGE_SHIFT = 10;
  private static final int INIT_SIZE   = (1 << INIT_SHIFT );
  private static final int LARGE_SIZE  = (1 << LARGE_SHIFT);

  private int[][] m_buffer;

  private int m_capacity;
  private int m_shift;
  private int m_size;

  public IntStack() {
    this.init();
  }

  public int getSize() {
    return m_size;
  }

  /**
   * Copies block by block. The last block contributes only the remaining size entries; for
   * example, size 1500 takes 1024 from block 0 and 476 from block 1.
   */
  public int[] asArray() {
    int[] array = new int[m_size];
    int count = 0, size = m_size, bufCount = 0;
    while (bufCount < m_buffer.length && size > 0) {
      final int[] buf = m_buffer[bufCount];
      System.arraycopy(buf, 0, array,  count, size < buf.length ? size : buf.length);
      count += buf.length;
      size -= buf.length;
      bufCount++;
    }

    return array;
  }
  
  /**
   * Append <code>value</code> to the stack.
   */
  public void put(int value) {
    final int size   = m_size;
    final int limit  = m_size + 1; // the new size of the token buffer
    // Capacity is checked against the new size before writing, so the slot at index size always
    // exists.
    if (limit > m_capacity) increaseCapacityTo(limit);
    final int shift  = m_shift;
    // Reads m_shift only after increaseCapacityTo, which may have changed it.
    m_buffer[size >> shift][size & ((1 << shift)-1)] = value;
    m_size = limit;
  }

  /**
   * Append <code>value</code> to the stack <code>count</code> times.
   */
  public void putn(int value, int count) {
    // A zero count returns early. A negative count leaves limit below size, the loop does nothing,
    // and m_size shrinks.
    if (count == 0) return;
    final int size   = m_size;
    final int limit  = size + count;
    if (limit > m_capacity) increaseCapacityTo(limit);
    int[] buf = null;
    int  off;

    for (int index = 0, idx = size; index < count; index++, idx++) {
      off = idx & ((1 << m_shift)-1);
      // Re-fetches the block only when crossing into a new one, or on the first iteration.
      if (off == 0 || buf == null) buf = m_buffer[idx >> m_shift];
      buf[off] = value;
    }
    m_size = limit;
  }

  /**
   * Get the value at index <code>index</code> from the buffer.
   */
  public int get(int index) {
    if (XQRL.DEBUG_RUNTIME)
      rangeCheck(index);
    final int shift = m_shift;
    return m_buffer[index >> shift][index & ((1 << shift)-1)];
  }

  /**
   * Get the value at the top of the stack.
   */
  public int getLast() {
    return get(m_size - 1);
  }

  /**
   * Is stack empty?
   */
  public boolean isEmpty() {
    return m_size == 0;
  }

  /**
   * Pop a value from the stack.
   */
  public int pop() {
  // In debug mode the range check runs before m_size is decremented, so popping an empty stack
  // throws and leaves the size unchanged.
  if (XQRL.DEBUG_RUNTIME) {
      int res = get(m_size - 1);
      m_size--;
      return res;
    }
    return get(--m_size);
  }

  public String toString() { return asString(); }

  private String asString() {
    StringBuilder buf = new StringBuilder();
    buf.append("tb").append('[').append(m_size).append(']');
    buf.append(" { ");
    // Prints at most the first 5 values, followed by "..." if there are more.
    int l = 5;
    if (m_size < l) l = m_size;
    for (int i = 0; i < l; i++) {
      buf.append(get(i)).append(' ');
    }
    if (m_size > l) buf.append("...");
    buf.append('}');
    return buf.toString();
  }

  /**
   * Set the value at <code>index</code> to <code>t</code>
   */
  public void set(int index, int t) {
    if (XQRL.DEBUG_RUNTIME)
      rangeCheck(index);
    final int shift = m_shift;
    m_buffer[index >> shift][index & ((1 << shift)-1)] = t;
  }

  private void init () {
    m_shift    = INIT_SHIFT;
    m_capacity = INIT_SIZE;
    m_size     = 0;
    m_buffer   = new int[1][];
    m_buffer[0]= new int[m_capacity];
  }

  /**
   * Below 1024 the shift is raised to the smallest power of two not less than capacity, for
   * example 17 becomes 32.
   */
  private void increaseCapacityTo(int capacity) {
    if (capacity < LARGE_SIZE) {
      //grow to largeSize in one stack
      while ((1<<m_shift) < capacity) m_shift++;
      expandFirstBlock();
    } else {
      //growing beyond largeSize
      if (m_capacity < LARGE_SIZE) {
        m_shift = LARGE_SHIFT;
        expandFirstBlock();
      }
      int curNLarge = m_capacity >> m_shift;
      // Allocates whole blocks covering the request plus one spare. For example, capacity 1024 to
      // 2000 gives 1+0+1 = 2 blocks.
      int newNLarge = curNLarge + ((capacity - m_capacity) >> m_shift) + 1;
      int[][] newStackBuffer = new int[newNLarge][];
      System.arraycopy(m_buffer, 0, newStackBuffer, 0, m_buffer.length);
      m_buffer = newStackBuffer;
      for (int i=curNLarge; i < newNLarge; i++) {
        m_buffer[i] = new int[1 << m_shift];
      }
      m_capacity = newNLarge << m_shift;
    }
  }

  private void expandFirstBlock() {
    m_capacity = 1 << m_shift;
    int[] newBuffer = new int[m_capacity];
    System.arraycopy(m_buffer[0], 0, newBuffer, 0, m_buffer[0].length);
    m_buffer[0] = newBuffer;
  }

  private void rangeCheck(int i) {
    if (i < 0 || i > m_size - 1)
      throw new IndexOutOfBoundsException("Index: "+i+", Size: "+m_size);
  }
}
