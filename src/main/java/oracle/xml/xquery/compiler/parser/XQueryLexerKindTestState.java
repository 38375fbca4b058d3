package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryLexerDefaultState.*;
import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the kind test state: inside the parentheses of "element(", "document-node(", "node("
 * and the like. A name or "*" leads to the close kind test state; a nested test ("element(" in
 * "document-node(") saves the close kind test state; ")" returns to the state saved when the
 * test began.
 */
public class XQueryLexerKindTestState extends XQueryLexerBase {

  public XQueryLexerKindTestState_XQueryTokenTypes gXQueryTokenTypes;

  public XQueryLexerKindTestState(CharStream input, RecognizerSharedState state) {
    super(input, state);
    gXQueryTokenTypes = new XQueryLexerKindTestState_XQueryTokenTypes(input, state, this);
  }

  public void mTokens() throws RecognitionException {
    int c = input.LA(1);
    // Whitespace and "(:" comments go to the shared rules without changing state; a "(" not
    // followed by ":" is a token of this state.
    if (isSpace(c) || (c == '(' && input.LA(2) == ':')) {
      gXQueryTokenTypes.mTokens();
      return;
    }
    switch (c) {
      case '(':
        consume(1, LPAREN);
        return;
      case ')':
        consume(1, RPAREN);
        // ")" ends the test, so the state pushed when the test began is restored.
        popState();
        return;
      case '*':
        consume(1, WILDCARD);
        switchState(S.CLOSEKINDTEST);
        return;
      default:
        break;
    }
    // e is the lookahead index just past the name, so e - 1 characters are consumed; e == 1 means
    // no name starts here.
    int e = qnameEnd(input, 1);
    if (e == 1)
      throw new NoViableAltException("", 0, 0, input);
    Integer kt = KIND_TESTS.get(text(input, 1, e));
    // A kind test keyword counts only when "(" follows, with spaces allowed between; otherwise, as
    // in "element(text)", the word is a plain name.
    if (kt != null && input.LA(skipSpace(input, e)) == '(') {
      consume(e - 1, kt);
      // The nested test's own ")" pops back to the close kind test state of the enclosing test.
      pushState(S.CLOSEKINDTEST);
      return;
    }
    consume(e - 1, QNAME);
    switchState(S.CLOSEKINDTEST);
  }

  /**
   * Consumes n characters and sets the token type; with n of 0 only the type is set.
   */
  private void consume(int n, int t) {
    for (int i = 0; i < n; i++)
      input.consume();
    state.type = t;
  }
}
