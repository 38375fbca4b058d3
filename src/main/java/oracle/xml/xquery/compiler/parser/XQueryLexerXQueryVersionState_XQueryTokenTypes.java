package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerXQueryVersionState delegates to them.
 */
public class XQueryLexerXQueryVersionState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerXQueryVersionState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerXQueryVersionState parent) {
    // The parent lexer is not kept; the rules write through the shared input and state.
    super(input, state);
  }
}
