package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the expect state (XQueryLexerState.expect): the next token is one of a known kind,
 * QNAME (a variable, function or pragma name), Keywords (the next word of a multi-word keyword
 * such as "declare default element namespace") or LPAREN. Once it is read the expectation is
 * consumed, which returns to the state saved with it; some keywords then lead on to another state.
 */
public class XQueryLexerExpectState extends XQueryLexerDefaultState {

  public XQueryLexerExpectState(CharStream input, RecognizerSharedState state) {
    super(input, state);
  }

  public void mTokens() throws RecognitionException {
    int c = input.LA(1);
    if (isSpace(c) || (c == '(' && input.LA(2) == ':')) {
      gXQueryTokenTypes.mTokens();
      return;
    }
    // The expectation is consumed first, so the saved state is back for the next token whatever
    // this one is.
    if (expecting(QNAME)) {
      consumeExpectation(QNAME);
      int e = qnameEnd(input, 1);
      // e > 1 only when a name starts at LA(1).
      if (e > 1)
        emit(e - 1, QNAME);
      else
        // not a name: the restored state lexes it
        skip();
    } else if (expecting(LPAREN)) {
      consumeExpectation(LPAREN);
      if (c == '(')
        emit(1, LPAREN);
      else
        skip();
    } else {
      // Any other expectation is taken as Keywords.
      consumeExpectation(Keywords);
      int e = nameEnd(input, 1);
      Integer t = KEYWORDS.get(text(input, 1, e));
      if (t == null) {
        // A word that is not a keyword is left for the restored state to lex.
        skip();
        return;
      }
      // Taken before emit, since after consuming, LA(1) no longer starts the word.
      String word = text(input, 1, e);
      emit(e - 1, t);
      afterKeyword(word);
    }
  }

  /** the state changes that the second and later words of prolog and update keywords bring */
  private void afterKeyword(String word) {
    if ("copy-namespaces".equals(word) || "schema".equals(word) || "module".equals(word))
      switchState(S.NAMESPACEKEYWORD);
    else if ("version".equals(word))
      switchState(S.XQUERYVERSION);
    else if ("namespace".equals(word))
      switchState(S.NAMESPACEDECL);
    else if ("order".equals(word))
      // declare default order empty greatest|least
      switchState(S.OPERATOR);
    else if ("function".equals(word)) {
      // After emit LA(1) is just past "function"; the next word tells "declare default function
      // namespace" from a function declaration.
      int k = skipSpace(input, 1);
      if ("namespace".equals(text(input, k, nameEnd(input, k)))) {
        // declare default function namespace
        expect(Keywords);
      } else {
        lexerState.setInFunctionDecl();
        expect(QNAME);
      }
    } else if ("option".equals(word))
      expect(QNAME);
    else if ("default".equals(word) || "boundary-space".equals(word) || "construction".equals(word)
        || "ordering".equals(word) || "revalidation".equals(word) || "updating".equals(word)
        || "sequential".equals(word) || "simple".equals(word) || "value".equals(word)
        || "of".equals(word))
      expect(Keywords);
  }
}
