package oracle.xml.xquery.util;

import java.io.IOException;
import java.io.Writer;

/**
 * A non-synchronized string writer 
 */
public class UnsyncStringWriter extends Writer
{
		// non-synchronized buffer holding the written characters
	  private StringBuilder _buf;

	  /**
	   * Create a new string writer using the default initial string-buffer
	   * size. 
	   */
	  public UnsyncStringWriter() {		
		// A capacity of 16 matches the StringBuilder default.
		this(16);
	  }
	  /**
	   * Create a new string writer with the given initial buffer size.
	   * @param initSize initial size of the StringBuilder
	   */
	  public UnsyncStringWriter (int initSize)
	  {
		super();
		_buf = new StringBuilder(initSize);
		
		// the writer never synchronizes, so no lock object is kept
		lock = null;
	}

	  /**
	   * Write a single character.
	   */
	  public void write(int c) {		
	    // Only the low 16 bits of c are kept.
	    _buf.append((char)c);
	  }

	  /**
	   * Write a portion of an array of characters.
	   * 
	   * @param  cbuf  Array of characters
	   * @param  off   Offset from which to start writing characters
	   * @param  len   Number of characters to write
	   */
	  public void write(char cbuf[], int off, int len) {
	    if (len == 0) {
	      return;
	    }

	    _buf.append(cbuf, off, len);
	  }

	  /**
	   * Write a string.
	   */
	  @Override
	  public void write(String str) {	    
	    _buf.append(str);
	  }

	  /**
	   * Write a portion of a string.
	   * 
	   * @param  str  A String
	   * @param  off  Offset from which to start writing characters
	   * @param  len  Number of characters to write
	   */
	  @Override
	  public void write(String str, int off, int len) {
		// StringBuilder.append takes an end index, not a length, hence off + len.
		_buf.append(str, off, off + len);
	  }

	  /**
	   * Return the buffer's current value as a StringBuilder.
	   * @return the internal string buffer
	   */
	  public StringBuilder getBuffer() {
	    // The buffer is live and not copied; later writes show through it.
	    return _buf;
	  }

	  /**
	   * Flush the stream.
	   */
	  public void flush() {
	  }

	  /**
	   * Closing this writer has no effect. The methods in this class can be
	   * called after the stream has been closed without generating an
	   * IOException.
	   */
	  public void close() throws IOException {}

	  /**
	   * Return the buffer's current value as a string.
	   * @return the current buffer as a string
	   */
	  public String toString() {
	    return _buf.toString();
	  }
}
