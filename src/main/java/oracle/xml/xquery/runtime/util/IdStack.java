package oracle.xml.xquery.runtime.util;

import java.io.PrintStream;
import java.util.Arrays;

import oracle.xml.xquery.context.XQRL;
import oracle.xml.xquery.tokens.Identifier;

/**
 * Behaves like a Pascal-like stack of {@link oracle.xml.xquery.tokens.Identifier}s.
 * (pascal because you can get the n-th item without popping the first n-1 ones)
 * Only works on non-empty stacks.
 *
 * Starts with a 16-element chunk. If the stack bootstraps to more than 1024 elements,
 * then additional chunks of 1024 elements are put into individual slots of a list of stacks.
 * However, the last block may not have the full 1024 elements.
 * Note that when a large IdStack is reset, it is downsized to have only one stack
 * with 16 elements.
 *
 * Tokens are stored in stack order (i.e. push puts an Identifier to the IdStack).
 */
public class IdStack {
  /**
   * resetSize is 64: reset keeps the single array while it holds at most 64 slots, and larger
   * stacks are rebuilt at 16.
   */
  private static int smallSize=16, largeSize=1024, resetSize=smallSize*4;
  private int chunkSize, maxSize, size;
  private Identifier[][] buffer;

  private void init (int chSize) {
    chunkSize=chSize;
    maxSize=chunkSize;
    size=0;
    buffer=new Identifier[1][];
    buffer[0]=new Identifier[chunkSize];
  }

  public IdStack () {
    init(smallSize);
  }

  public int getSize() { return size; };

  /**
   * Clears only the first size slots, so the dropped Identifiers can be collected without touching
   * the rest of the array.
   */
  public void reset() {
    if (maxSize<=resetSize) {
      //reuse smallBuffer;
      Arrays.fill(buffer[0],0,size,null);
      size=0;
    } else {
      init(smallSize);
    }
  }

  /**
   * Grows only when requested reaches maxSize. Below 1024 the single array doubles, so 16 becomes
   * 32, then 64, and so on up to 1024.
   */
  public void resize (int requested) {
    if (requested>=maxSize) {
      if (requested<largeSize) {
	//grow to largeSize in one stack
	chunkSize*=2;
	maxSize=chunkSize;
	Identifier[] newBuffer=new Identifier[chunkSize];
	System.arraycopy(buffer[0],0,newBuffer,0,buffer[0].length);
	buffer[0]=newBuffer;
      } else {
	//growing beyond largeSize
	int curNLarge=maxSize/chunkSize;
	// Adds enough whole blocks to cover the request plus one more. For example, maxSize 1024 and
	// requested 1024 gives 1+0+1 = 2 blocks.
	int newNLarge=curNLarge+(requested-maxSize)/chunkSize+1;
	Identifier[][] newStackBuffer=new Identifier[newNLarge][];
	System.arraycopy(buffer,0,newStackBuffer,0,buffer.length);
	buffer=newStackBuffer;
	for (int i=curNLarge;i<newNLarge;i++) {
	  buffer[i] = new Identifier[chunkSize];
	}
	maxSize=newNLarge*chunkSize;
      }
    }
  }

  public void put(Identifier tok) {
    resize(size+1);
    // While everything fits in the first block, size/chunkSize is 0, so both branches write the
    // same slot.
    if (size<chunkSize) {
      buffer[0][size]=tok;
    } else {
      //chunkSize chunks
      buffer[size/chunkSize][size%chunkSize]=tok;
    }
    size++;
  }

  public Identifier getLast () {
    // There is no empty check. On an empty stack (size-1)/chunkSize is 0 but (size-1)%chunkSize is
    // -1, so the array access throws.
    return buffer[(size-1)/chunkSize][(size-1)%chunkSize];
  }

  /**
   * Does not null out the popped slot; it is overwritten by the next put or cleared by reset.
   */
  public Identifier pop () {
    size--;
    return buffer[size/chunkSize][size%chunkSize];
  }

  public boolean isEmpty () { return (size==0); }

  private void rangeCheck(int i) {
    if (i<0 || i>size-1)
      throw new IndexOutOfBoundsException("Index: "+i+", Size: "+size);
  }

  /**
   * The bounds check runs only with DEBUG_RUNTIME. Otherwise an index between size and capacity
   * returns a stale or null slot.
   */
  public Identifier get(int i) {
    if (XQRL.DEBUG_RUNTIME)
      rangeCheck(i);
    if (i<chunkSize)
      return buffer[0][i];
    else
      //chunkSize chunks
      return buffer[i/chunkSize][i%chunkSize];
  }

  public void set(int i,Identifier tok) {
    if (XQRL.DEBUG_RUNTIME)
      rangeCheck(i);
    buffer[i/chunkSize][i%chunkSize]=tok;
  }

  public void print (PrintStream oDbg) {
    oDbg.println("size of TokenBuffer: "+size);
    Identifier tok;
    for (int i=0;i<size;i++) {
      tok=buffer[i/chunkSize][i%chunkSize];
      oDbg.println("Identifier "+i+": "+tok);
    }
  }
}
