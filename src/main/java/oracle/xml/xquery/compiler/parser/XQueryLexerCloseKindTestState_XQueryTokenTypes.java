package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerCloseKindTestState delegates to them.
 */
public class XQueryLexerCloseKindTestState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerCloseKindTestState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerCloseKindTestState parent) {
    // The parent lexer is not kept; only the input and shared state are passed on.
    super(input, state);
  }
}
