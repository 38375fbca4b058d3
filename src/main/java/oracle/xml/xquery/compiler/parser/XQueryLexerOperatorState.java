package oracle.xml.xquery.compiler.parser;

import static oracle.xml.xquery.compiler.parser.XQueryTokenTypes.*;

import oracle.xml.xquery.compiler.parser.XQueryLexerState.S;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;

/**
 * Lexer for the operator state: after an operand, where "*" is a multiplication, "&lt;" a
 * comparison and a name an operator keyword ("and", "return", "instance of", ...). Keywords that
 * begin a type ("as", "of", "case") lead to the item type state, most others to the default
 * state.
 */
public class XQueryLexerOperatorState extends XQueryLexerDefaultState {

  /** The last keyword was "cast" or "castable". */
  private boolean m_castSeen;

  public XQueryLexerOperatorState(CharStream input, RecognizerSharedState state) {
    super(input, state);
  }

  public void mTokens() throws RecognitionException {
    int c = input.LA(1);
    if (isSpace(c) || (c == '(' && input.LA(2) == ':')) {
      gXQueryTokenTypes.mTokens();
      return;
    }
    if (c == '$') {
      // typeswitch "default $v", catch variables
      emit(1, DOLLAR);
      expect(QNAME);
      return;
    }
    if (isNameStart(c)) {
      int e = nameEnd(input, 1);
      String name = text(input, 1, e);
      Integer t = KEYWORDS.get(name);
      // A name directly followed by ":" is not taken for a keyword, even when its text is one.
      if (t != null && input.LA(e) != ':') {
        // Order matters here: m_castSeen still holds the previous keyword when it is read, and is
        // then set for the next one. Only the "as" of "cast as" or "castable as" marks a single
        // type.
        lexerState.singleType = t == AS && m_castSeen;
        m_castSeen = t == CAST || t == CASTABLE;
        // The next state is computed before emit(), because skipSpace() returns an index relative
        // to the input that has not yet been consumed.
        int next = stateAfter(t, skipSpace(input, e));
        emit(e - 1, t);
        switchState(next);
        return;
      }
      // no operator: lex it as an operand
      switchState(S.DEFAULT);
    }
    if (c == '"' || c == '\'' || c == '.' || c == '@' || isDigit(c) || isNameStart(c)) {
      super.mTokens();
      return;
    }
    symbol();
  }

  /** the state after the operator keyword t, with the next character at LA(k) */
  private int stateAfter(int t, int k) {
    switch (t) {
      // After "instance of" and a typeswitch "case" a sequence type follows.
      case OF:
      case CASE:
        return S.ITEMTYPE;
      case AS: {
        String w = text(input, k, nameEnd(input, k));
        // "as first into", "as last into" of an insert
        if ("first".equals(w) || "last".equals(w))
          return S.OPERATOR;
        return S.ITEMTYPE;
      }
      case CATCH:
        return S.CATCH_CLAUSE;
      case ASCENDING:
      case DESCENDING:
      case EMPTY:
      case GREATEST:
      case LEAST:
      case STABLE:
      // These keywords are followed by another keyword ("order by", "instance of", "cast as",
      // "empty greatest"), so the lexer stays in the operator state.
      case ORDER:
      case X_GROUP:
      case INSTANCE:
      case TREAT:
      case CAST:
      case CASTABLE:
      case DEFAULT:
      case FIRST:
      case LAST:
        return S.OPERATOR;
      default:
        return S.DEFAULT;
    }
  }
}
