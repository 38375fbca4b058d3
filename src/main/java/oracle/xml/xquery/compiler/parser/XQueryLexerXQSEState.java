package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the top-level braces of XQSE programs (the state set by
 * XQueryLexerState.setDefaultBraceState). Statements begin where operands begin, so this state
 * lexes as the default state does; its statement keywords ("declare $v", "set $v", "while (",
 * "exit returning") are the default state's.
 */
public class XQueryLexerXQSEState extends XQueryLexerDefaultState {

  public XQueryLexerXQSEState(CharStream input, RecognizerSharedState state) {
    // Only the class differs from the default state; every token rule is inherited unchanged.
    super(input, state);
  }
}
