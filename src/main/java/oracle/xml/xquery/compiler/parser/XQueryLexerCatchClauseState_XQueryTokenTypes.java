package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerCatchClauseState delegates to them.
 */
public class XQueryLexerCatchClauseState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerCatchClauseState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerCatchClauseState parent) {
    // The parent lexer is not kept; only the input and shared state are passed on.
    super(input, state);
  }
}
