package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryLexerDefaultState.*;
import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the item type state: after "as", "instance of", "treat as", "cast as", "case", where a
 * sequence type follows. An atomic type name leads to the occurrence indicator state, a kind test
 * ("element(", "item(", ...) to the kind test state with the occurrence indicator state saved.
 * What cannot begin a type (the new name of "rename ... as", say) is lexed again in the default
 * state.
 */
public class XQueryLexerItemTypeState extends XQueryLexerBase {

  public XQueryLexerItemTypeState_XQueryTokenTypes gXQueryTokenTypes;

  public XQueryLexerItemTypeState(CharStream input, RecognizerSharedState state) {
    super(input, state);
    gXQueryTokenTypes = new XQueryLexerItemTypeState_XQueryTokenTypes(input, state, this);
  }

  public void mTokens() throws RecognitionException {
    int c = input.LA(1);
    if (isSpace(c) || (c == '(' && input.LA(2) == ':')) {
      gXQueryTokenTypes.mTokens();
      return;
    }
    if (c == '$') {
      // typeswitch "case $v as type"
      consume(1, DOLLAR);
      switchState(S.OPERATOR);
      expect(QNAME);
      return;
    }
    int e = qnameEnd(input, 1);
    // No name starts here, so nothing is consumed and the default state lexes it again.
    if (e == 1) {
      switchState(S.DEFAULT);
      skip();
      return;
    }
    String name = text(input, 1, e);
    int next = input.LA(skipSpace(input, e));
    if (next == '(') {
      Integer kt = KIND_TESTS.get(name);
      if (kt != null) {
        // A kind test may take an occurrence indicator after its ')', so that state is saved.
        consume(e - 1, kt);
        pushState(S.OCCURRENCEINDICATOR);
        switchState(S.KINDTEST);
      } else if ("item".equals(name)) {
        consume(e - 1, ITEM);
        pushState(S.OCCURRENCEINDICATOR);
        switchState(S.KINDTEST);
      } else if ("empty-sequence".equals(name)) {
        // empty-sequence() takes no occurrence indicator, so the operator state is saved.
        consume(e - 1, EMPTY);
        pushState(S.OPERATOR);
        switchState(S.KINDTEST);
      } else if ("processing-instruction".equals(name)) {
        consume(e - 1, PROCESSING_INSTRUCTION_TEST);
        pushState(S.OCCURRENCEINDICATOR);
        switchState(S.KINDTESTFORPI);
        expect(LPAREN);
      } else {
        // a function call, not a type
        switchState(S.DEFAULT);
        skip();
      }
      return;
    }
    consume(e - 1, QNAME);
    // after the single type of cast/castable a '+' or '*' is an operator ("cast as xs:integer + 1")
    boolean single = lexerState.singleType && input.LA(skipSpace(input, 1)) != '?';
    // Cleared for each type name, so the flag applies to one type only.
    lexerState.singleType = false;
    switchState(single ? S.OPERATOR : S.OCCURRENCEINDICATOR);
  }

  /**
   * Consumes n characters as a token of type t, as emit does in the default state lexer.
   */
  private void consume(int n, int t) {
    for (int i = 0; i < n; i++)
      input.consume();
    state.type = t;
  }
}
