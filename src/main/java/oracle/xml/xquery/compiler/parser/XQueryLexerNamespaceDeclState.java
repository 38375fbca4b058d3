package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryLexerDefaultState.*;
import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the namespace declaration state: after the keyword "namespace" of a prolog, module or
 * import declaration, where the prefix, "=" and the namespace URI follow. The URI literal ends the
 * state; anything else is lexed again in the default state.
 */
public class XQueryLexerNamespaceDeclState extends XQueryLexerBase {

  public XQueryLexerNamespaceDeclState_XQueryTokenTypes gXQueryTokenTypes;

  public XQueryLexerNamespaceDeclState(CharStream input, RecognizerSharedState state) {
    super(input, state);
    gXQueryTokenTypes = new XQueryLexerNamespaceDeclState_XQueryTokenTypes(input, state, this);
  }

  public void mTokens() throws RecognitionException {
    int c = input.LA(1);
    // Whitespace and comments leave the lexer in this state, since prefix, "=" and URI may be
    // spread over several tokens.
    if (isSpace(c) || (c == '(' && input.LA(2) == ':')) {
      gXQueryTokenTypes.mTokens();
    } else if (c == '=') {
      input.consume();
      state.type = EQUAL;
    } else if (c == '"' || c == '\'') {
      gXQueryTokenTypes.mStringLiteralTest();
      state.type = STRING_LITERAL;
      // The URI literal completes the declaration.
      switchState(S.DEFAULT);
    } else if (isNameStart(c)) {
      // e is the lookahead index just past the name; e - 1 characters are consumed.
      int e = nameEnd(input, 1);
      for (int i = 1; i < e; i++)
        input.consume();
      state.type = QNAME;
    } else {
      // Nothing has been consumed, so skip() hands the same characters to the default state to lex
      // again.
      switchState(S.DEFAULT);
      skip();
    }
  }
}
