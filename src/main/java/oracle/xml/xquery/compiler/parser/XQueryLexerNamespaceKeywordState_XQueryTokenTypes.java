package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerNamespaceKeywordState delegates to them.
 */
public class XQueryLexerNamespaceKeywordState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerNamespaceKeywordState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerNamespaceKeywordState parent) {
    // The parent lexer is not kept; these rules write tokens through the input and state they
    // share.
    super(input, state);
  }
}
