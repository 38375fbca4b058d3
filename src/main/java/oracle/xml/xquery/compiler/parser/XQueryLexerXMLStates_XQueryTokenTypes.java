package oracle.xml.xquery.compiler.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

/**
 * The shared token rules as XQueryLexerXMLStates delegates to them.
 */
public class XQueryLexerXMLStates_XQueryTokenTypes extends XQueryTokenTypes {

  public XQueryLexerXMLStates_XQueryTokenTypes(CharStream input, RecognizerSharedState state,
      XQueryLexerXMLStates parent) {
    // The parent lexer is not kept; the rules reach input and state only as passed in.
    super(input, state);
  }
}
