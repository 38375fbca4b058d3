/*
 * An ANTLR token for the XQuery parser that adds a flag recording whether an error was already
 * reported for it. It also reads back the token's source text and source name from the char stream
 * it was lexed from.
 */
package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.CommonToken;
import org.antlr.runtime.Token;

public class XQueryToken extends CommonToken {

  private static final long serialVersionUID = 1L;

  /**
   * A shared end-of-input token, copied from a plain ANTLR token of type EOF.
   */
  public static final XQueryToken EOF_XTOKEN = new XQueryToken(new CommonToken(Token.EOF));

  private boolean m_errorReported = false;

  public XQueryToken(CharStream input, int type, int channel, int start, int stop) {
    super(input, type, channel, start, stop);
  }

  public XQueryToken(int type, String text) {
    super(type, text);
  }

  public XQueryToken(Token oldToken) {
    super(oldToken);
  }

  /**
   * ANTLR's substring takes an inclusive stop index, so this returns the exact source span; it
   * needs a token that was built with a char stream.
   */
  public String getOriginalText() {
    return input.substring(start, stop);
  }

  public String getURI() {
    return input.getSourceName();
  }

  /**
   * Mixes the token type with the text hash; a token without text hashes to its type alone.
   */
  public int hashCode() {
    return (this.getType() ^ (this.getText() != null ? this.getText().hashCode() : 0));
  }

  @Override
  public String toString() {
    return this.getText();
  }

  /**
   * Lets a caller mark this token once an error has been reported against it, so that later stages
   * can check the flag and avoid reporting it again.
   */
  public void setErrorReported(boolean e) {
    m_errorReported = e;
  }

  public boolean errorReported() {
    return m_errorReported;
  }

  /**
   * Empty subclass exposing the token type constants of XQueryTokenTypes.
   */
  public static class Type extends XQueryTokenTypes {
  }

  /**
   * Returns the start index of this token.
   */
  public int getOffset() {
    return getStartIndex();
  }

}
