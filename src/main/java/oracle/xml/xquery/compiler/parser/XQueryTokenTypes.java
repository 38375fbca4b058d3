package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The token rules that every lexical state shares (whitespace, comments, names, string and numeric
 * literals, character and entity references) with the token type numbers of the vocabulary.
 * The rules are those of the kind test state's delegate, which holds them like the other
 * first-commit delegates; this class lets every other state use the one copy.
 */
public class XQueryTokenTypes extends XQueryLexerKindTestState_XQueryTokenTypes {

  public XQueryTokenTypes() {
  }

  /**
   * @param input the char stream of the lexer that delegates to these rules
   * @param state that lexer's shared state, so the rules write to its token fields
   */
  public XQueryTokenTypes(CharStream input, RecognizerSharedState state) {
    // The parent is null because these rules serve every lexical state, not only the kind test
    // lexer.
    super(input, state, null);
  }
}
