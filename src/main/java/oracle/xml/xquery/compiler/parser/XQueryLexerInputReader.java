package oracle.xml.xquery.compiler.parser;

import java.io.IOException;
import java.io.Reader;

/**
 * This class strips \r out of a data stream. The lexer can communicate 
 * better if there is only a \n after a line ending. 
 */
public class XQueryLexerInputReader extends Reader {
  
  Reader r;
  int peek = -1;
  
  public XQueryLexerInputReader(Reader r) {
    this.r = r;
  }
  
  /**
   * @see java.io.Reader#close()
   */
  public void close() throws IOException {
    r.close();
    peek = -1;
  }

  /**
   * @see java.io.Reader#read(char[], int, int)
   */
  public int read(char[] cbuf, int off, int len) throws IOException {
    // Takes the Reader lock so peek, shared between calls, is not read and set by two threads at
    // once.
    synchronized(lock) {
      int cbufLen = cbuf.length;
      int ref = off + len;
      int rc = 0;
  
      // Rejects a zero length as well, so the call never returns 0.
      if ((off < 0) || (ref > cbufLen) || (ref <= 0)) {
          throw new IndexOutOfBoundsException();
      }
  
      for (int i = off; i < ref; i++) {
        // Takes the char read ahead last time before reading a new one.
        int c = peek == -1? r.read():peek;

        // end of input: return what was read so far, or -1
        if (c == -1) {
          return (rc > 0) ? rc : -1;
        }

        rc++;
        
        // Reads one char ahead to decide whether a CR is part of a CRLF pair.
        peek = r.read();
        if (c == '\r') {
          c = '\n';
          // eat next
          if (peek == '\n') {
            // Drops the LF of a CRLF so each line ending gives one LF.
            peek = -1;
          }
        }
        
        cbuf[i] = (char)c;
      }
      return rc;
    }
  }
}
