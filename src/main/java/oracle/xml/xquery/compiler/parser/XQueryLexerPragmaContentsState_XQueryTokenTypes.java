package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerPragmaContentsState delegates to them.
 */
public class XQueryLexerPragmaContentsState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerPragmaContentsState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerPragmaContentsState parent) {
    // The parent lexer is not kept; these rules write tokens through the shared input and state.
    super(input, state);
  }
}
