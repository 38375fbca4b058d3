/*
 * Gives the occurrence indicator state's lexer the shared token rules by passing its char stream
 * and shared state to the XQueryTokenTypes constructor.
 */
package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerOccurrenceIndicatorState delegates to them.
 */
public class XQueryLexerOccurrenceIndicatorState_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerOccurrenceIndicatorState_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerOccurrenceIndicatorState parent) {
    super(input, state);
  }
}
