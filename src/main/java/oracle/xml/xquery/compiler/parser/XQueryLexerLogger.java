package oracle.xml.xquery.compiler.parser;

import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.antlr.runtime.Token;

/**
 * Extends the formatter class to 
 * tailored for lexer logging such that 
 * the newline character is on the end of the
 * record regardless of Logger config.
 */
public class XQueryLexerLogger extends Formatter {

  /**
   * The logger name is fixed, so logging config can turn lexer tracing on by this name.
   */
  public static final Logger LOGGER = Logger.getLogger("oracle.xml.xquery.compiler.parser.lexer");
  /**
   * Token tracing shows only when the logger allows FINEST.
   */
  static final Level LOG_LEVEL = Level.FINEST;
  
  public static void token(Token t)  {
    // Checked first so the string building is skipped when tracing is off.
    if (!loggable()) return;
    String tokenKind = XQueryTokenTypeName.getTypeName(t.getType());
    
    // Unnamed token types are shown by their number.
    if (tokenKind == null) tokenKind = String.valueOf(t.getType());
    
    StringBuilder sb = new StringBuilder();
  
    sb.append("LEXER_TOKEN: ");
    sb.append("Kind: " + t.toString() + "(" + tokenKind + ") ");
    sb.append("Text: " + t.getText());
    
    XQueryLexerLogger.log(sb.toString());
  }
  
  public static void log(String msg) {
    XQueryLexerLogger.LOGGER.log(LOG_LEVEL, msg);
  }
  
  public static boolean loggable() {
    return LOGGER.isLoggable(LOG_LEVEL);
  }
  
  @Override
  public String format(LogRecord rec) {
    // Each record gets a newline here whatever the handler config.
    return rec.getMessage() + "\n";
  }
  
}
