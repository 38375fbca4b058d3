package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerElementContentState delegates to them.
 */
public class XQueryLexerElementContentState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerElementContentState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerElementContentState parent) {
    super(input, state);
  }
}
